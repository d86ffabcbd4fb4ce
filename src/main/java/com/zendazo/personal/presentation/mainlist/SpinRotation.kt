/*
 * Gives an angle for a spinning icon: a fixed zero while idle, or a linear loop from 0 to 360
 * degrees that restarts every durationMillis.
 */
package com.zendazo.personal.presentation.mainlist

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember

/** Remembers a spin rotation; loops 0..360 while spinning, `0f` when idle. */
@Composable
fun rememberSpinRotation(
    spinning: Boolean,
    durationMillis: Int,
): State<Float> {
    // The two branches call different composables, so each switch of spinning discards the old
    // state, and spinning starts again from 0.
    if (!spinning) {
        return remember { mutableFloatStateOf(0f) }
    }
    val transition = rememberInfiniteTransition(label = "spin")
    return transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(durationMillis, easing = LinearEasing), RepeatMode.Restart),
        label = "spinValue",
    )
}
