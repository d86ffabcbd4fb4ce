package com.zendazo.personal.presentation.mainlist

import androidx.compose.ui.graphics.Color

/**
 * Groups everything one pill state needs to draw; private to this file.
 */
private data class PillStateVisuals(
    val label: String,
    val contentColor: Color,
    val solidBackground: Color,
    val borderColor: Color,
    val progressFraction: Float,
    val clickable: Boolean,
    val focusColor: Color,
)
