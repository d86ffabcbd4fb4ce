package com.zendazo.personal.download

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

/**
 * Mirrors the animated error-flash alpha into [alphaState] on each
 * animation update.
 */
internal class ErrorFlashUpdate(private val alphaState: MutableState<Float>) :
    (Animatable<Float, AnimationVector1D>) -> Unit {
    override fun invoke(animatable: Animatable<Float, AnimationVector1D>) {
        // Each update overwrites alphaState with the current animated value, so readers of
        // alphaState see every frame.
        alphaState.value = animatable.value
    }
}
