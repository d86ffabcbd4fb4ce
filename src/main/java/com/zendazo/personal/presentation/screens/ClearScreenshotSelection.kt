package com.zendazo.personal.presentation.screens

import androidx.compose.runtime.MutableState

// Fecha o preview de screenshot (selectedScreenshotIndex = null)
internal class ClearScreenshotSelection(
    private val selectedScreenshotIndex: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        // Null means nothing is selected; item clicks set it back to an index.
        selectedScreenshotIndex.value = null
    }
}
