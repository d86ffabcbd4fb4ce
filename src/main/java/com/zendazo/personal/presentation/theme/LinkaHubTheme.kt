/*
 * Provides the app's Material 3 theme: two color schemes built from the shared LinkaHubColors
 * palette, a single-font family and a muted-text color extension. LinkaHubTheme picks one scheme
 * from its dark flag and installs it with MaterialTheme, so composables inside its content read
 * those colors from the theme.
 */
package com.zendazo.personal.presentation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.zendazo.personal.R

/**
 * Family made of one bundled font resource; nothing here passes it to MaterialTheme, so text uses
 * it only where it is set explicitly.
 */
val SpaceGroteskFontFamily =
    FontFamily(
        Font(R.font.space_grotesk),
    )

private val LightScheme: ColorScheme =
    lightColorScheme(
        primary = LinkaHubColors.BlueAccent,
        onPrimary = Color.White,

        secondary = LinkaHubColors.GreenAccent,
        onSecondary = Color.White,

        tertiary = LinkaHubColors.GreenAccentDark,

        background = LinkaHubColors.BgLight,
        onBackground = LinkaHubColors.TextPrimaryLight,

        surface = LinkaHubColors.CardLight,
        onSurface = LinkaHubColors.TextPrimaryLight,

        error = LinkaHubColors.ErrorRed,

        outline = LinkaHubColors.BorderLight,
    )

private val DarkScheme: ColorScheme =
    darkColorScheme(
        primary = LinkaHubColors.BlueAccent,
        onPrimary = Color.White,

        secondary = LinkaHubColors.GreenAccent,
        onSecondary = Color.White,

        tertiary = LinkaHubColors.GreenAccentDark,

        background = LinkaHubColors.BgDark,
        onBackground = LinkaHubColors.TextPrimaryDark,

        surface = LinkaHubColors.CardDark,
        onSurface = LinkaHubColors.TextPrimaryDark,

        error = LinkaHubColors.ErrorRed,

        outline = LinkaHubColors.BorderDark,
    )

val ColorScheme.textMuted: Color
    @Composable
    get() = if (MaterialTheme.colorScheme.background == LinkaHubColors.BgDark) LinkaHubColors.TextMutedDark else LinkaHubColors.TextMutedLight

@Composable
fun LinkaHubTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // darkTheme defaults to the system setting, so callers only pass it to force one mode.
    val colorScheme = if (darkTheme) DarkScheme else LightScheme
    MaterialTheme(
        colorScheme = colorScheme,
        content = content,
    )
}
