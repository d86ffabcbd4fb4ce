package com.zendazo.personal.presentation.screens

import com.zendazo.personal.AppItem

// Mapeia índice → URL da screenshot
internal class ScreenshotUrl(private val app: AppItem) : (Int) -> String {
    /**
     * Throws for any index outside 0 until screenshots.size.
     */
    override fun invoke(it: Int): String = app.screenshots[it]
}
