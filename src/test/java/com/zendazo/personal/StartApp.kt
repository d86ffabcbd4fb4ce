package com.zendazo.personal

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The start (README): Robolectric hosts the app. Starts the catalog stand-in, launches
 * MainActivity, waits until the list has loaded and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class StartApp {
    init { CatalogStub.start() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        CatalogStub.idleUntil {
            rule.mainClock.advanceTimeBy(20)
            rule.onAllNodesWithText("Baixar").fetchSemanticsNodes().isNotEmpty()
        }
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("---- MainActivity shows ----")
        texts.forEach { println(it) }
    }
}
