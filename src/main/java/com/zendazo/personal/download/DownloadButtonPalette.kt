package com.zendazo.personal.download

import androidx.compose.ui.graphics.Color

/** Colors used by the download button. */
object DownloadButtonPalette {
    val Blue = Color(0xFF2563EB)
    val Green = Color(0xFF22C55E)
    val White = Color(0xFFFFFFFF)
    /**
     * The glows are derived from the base colors at 55% alpha, so they follow any change to Blue
     * or Green.
     */
    val BlueGlow = Blue.copy(alpha = 0.55f)
    val GreenGlow = Green.copy(alpha = 0.55f)
    /** Idle background tint. */
    val IdleBackground = Blue
    /** Error-flash red. */
    val ErrorRed = Color(0xFFEF4444)
    /** Shimmer highlight color. */
    val ShimmerHighlight = White.copy(alpha = 0.35f)
}
