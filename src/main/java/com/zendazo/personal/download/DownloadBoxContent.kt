/*
 * Composes the download button's interior for a given state. The state picks three things: which
 * content crossfades in, whether a thin bar runs along the bottom edge, and whether a particle
 * burst plays. The available width decides whether the content uses its compact form.
 */
package com.zendazo.personal.download

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp

/**
 * Composes the button's interior for a given [state]: the crossfading content,
 * the bottom progress bar and, once completed, a particle burst.
 */
@Composable
internal fun BoxWithConstraintsScope.DownloadBoxContent(state: DownloadState, appIcon: ImageBitmap) {
    // Widths under 160 dp count as compact, so 150 dp is compact and 160 dp is not.
    val isCompact = maxWidth < 160.dp
    // A state that compares unequal to the previous one fades in over 250 ms while the old one
    // fades out over 150 ms.
    AnimatedContent(
        targetState = state,
        transitionSpec = {
            fadeIn(tween(250, easing = FastOutSlowInEasing)) togetherWith
                fadeOut(tween(150, easing = FastOutSlowInEasing))
        },
        label = "downloadButtonContent",
    ) { target ->
        DownloadButtonContent(target, appIcon, isCompact)
    }
    // Null means no bar is drawn, which applies to every state other than Downloading and
    // Preparing.
    val bottomBarProgress = when (state) {
        is DownloadState.Downloading -> state.progress
        is DownloadState.Preparing -> 0f
        else -> null
    }
    if (bottomBarProgress != null) {
        // During Preparing the bar is drawn full
        val shown = if (state is DownloadState.Preparing) 1f else bottomBarProgress
        ShimmerProgressBar(
            progress = shown,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(3.dp),
        )
    }
    // The burst is drawn after the content and the bar, so it sits on top of them and fills the
    // whole box.
    if (state is DownloadState.Completed) {
        ParticleBurst(state, Modifier.fillMaxSize())
    }
}
