/*
 * Wraps content in a MaterialTheme whose colour scheme is built from DownloadButtonPalette
 * entries, so download-button composables resolve theme colours from that palette.
 */
package com.zendazo.personal.download

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Colour roles not named here keep darkColorScheme's default values.
 */
private val downloadButtonColorScheme = darkColorScheme(
    primary = DownloadButtonPalette.Blue,
    onPrimary = DownloadButtonPalette.White,
    secondary = DownloadButtonPalette.Green,
    onSecondary = DownloadButtonPalette.White,
    background = DownloadButtonPalette.IdleBackground,
    onBackground = DownloadButtonPalette.White,
    surface = DownloadButtonPalette.IdleBackground,
    onSurface = DownloadButtonPalette.White
)

/**
 * Only content placed inside this call sees the scheme; callers outside keep their surrounding
 * theme.
 */
@Composable
fun DownloadButtonTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = downloadButtonColorScheme,
        content = content
    )
}
