package com.zendazo.personal.presentation.theme

import androidx.compose.ui.graphics.Color

object LinkaHubColors {
    // Accent — comuns aos dois modos
    val BlueAccent = Color(0xFF2563EB)   // cor primária
    val CyanAccent = Color(0xFF00E5FF)
    val GreenAccent = Color(0xFF04D399)  // secondary

    // Cor tertiary; mesmo valor de GreenAccent.
    val GreenAccentDark = Color(0xFF04D399)
    val ErrorRed = Color(0xFFEF4444)

    // Modo claro
    val BgLight = Color(0xFF0B1220)
    val CardLight = Color(0xFF131C2E)
    val BorderLight = Color(0xFF2E3D59)
    val TextPrimaryLight = Color(0xFFFFFFFF)
    val TextMutedLight = Color(0xFFA8B3C2)

    // Modo escuro
    val BgDark = Color(0xFF0B1220)
    val CardDark = Color(0xFF131C2E)
    val SurfaceSecondaryDark = Color(0xFF1C273C)
    val BorderDark = Color(0xFF2E3D59)
    val TextPrimaryDark = Color(0xFFFFFFFF)
    val TextMutedDark = Color(0xFFA8B3C2)
    val TextDisabledDark = Color(0xFF64748B)
}
