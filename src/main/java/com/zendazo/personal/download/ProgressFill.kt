package com.zendazo.personal.download

import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Draws the blue progress fill across [progressFraction] of the width.
 */
internal class ProgressFill(private val progressFraction: Float) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // The fill starts at the left edge, because drawRect's top-left defaults to zero. A 200px
        // width at 0.25 gives a 50px fill.
        val fillWidth = scope.size.width * progressFraction
        scope.drawRect(
            color = DownloadButtonPalette.Blue,
            size = scope.size.copy(width = fillWidth),
        )
    }
}
