/*
 * Drives MainActivity's Compose screen under Robolectric and checks the catalog list, search, row
 * actions, the install flow, downloads, notifications and settings. Before each test the list must
 * show its rows and the store-update dialog must be closed, so every test starts on the bare list.
 * Waits go through waitFor, which advances the Compose clock on each poll via
 * CatalogStub.idleUntil. install records an installed package version, and refresh re-syncs so the
 * row pills follow it.
 */
package com.zendazo.personal

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import com.zendazo.personal.presentation.mainlist.MainViewModel
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class MainActivityTest {
    init { CatalogStub.start() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val pm get() = shadowOf(app.packageManager)

    /** The list has loaded and the store-update dialog (the stand-in offers 1.1.0) is closed. */
    @Before
    fun waitForList() {
        waitForText("Notas Zen")
        // The catalog offers a newer store version, so the update dialog shows after load. It is
        // dismissed on the UI thread so that tests act on the list alone.
        waitFor { ShadowDialog.getLatestDialog() != null }
        rule.runOnUiThread { ShadowDialog.getLatestDialog().dismiss() }
    }

    /**
     * Each poll moves the Compose test clock 20 ms forward, so delayed or animated UI work makes
     * progress while waiting.
     */
    private fun waitFor(done: () -> Boolean) = CatalogStub.idleUntil { rule.mainClock.advanceTimeBy(20); done() }

    private fun waitForText(text: String) = waitFor {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun install(pkg: String, version: String) = CatalogStub.install(pkg, version)

    private fun refresh() {
        rule.onNodeWithContentDescription("Atualizar lista").performClick()
        // Waits on the activity's own view model until its uiState stops reporting a sync.
        waitFor { !rule.activity.viewModelSyncing() }
    }

    /**
     * ViewModelProvider with the activity as owner returns the instance the activity already uses,
     * not a new one.
     */
    private fun MainActivity.viewModelSyncing() =
        androidx.lifecycle.ViewModelProvider(this)[MainViewModel::class.java].uiState.value.isSyncing

    @Test
    fun listShowsCatalogWithPillsFromInstalledVersions() {
        rule.onNodeWithText("Calculadora").assertExists()
        rule.onNodeWithText("Vídeos e músicas na sua TV").assertExists()
        rule.onNodeWithText("v3.4.0").assertExists()
        rule.onNodeWithText("0,5 MB").assertExists()
        // Nothing is installed yet, so all three catalog rows offer Baixar.
        assertEquals(3, rule.onAllNodesWithText("Baixar").fetchSemanticsNodes().size)

        install("com.zendazo.calculadora", "2.0.1")
        install("com.zendazo.notas", "1.1.9")
        // After the refresh, Calculadora at 2.0.1 is not behind the catalog and shows Abrir. Notas
        // at 1.1.9 is below the catalog's 1.2.0 and shows Atualizar. Only one row keeps Baixar.
        refresh()
        rule.onNodeWithText("Abrir").assertExists()
        rule.onNodeWithText("Atualizar").assertExists()
        assertEquals(1, rule.onAllNodesWithText("Baixar").fetchSemanticsNodes().size)
    }

    @Test
    fun searchFiltersByNameOrDescription() {
        rule.onNode(hasSetTextAction()).performTextInput("científica")
        waitFor { rule.onAllNodesWithText("Notas Zen").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Calculadora").assertExists()
        // performTextInput inserts after the text already typed, so the query no longer matches
        // any app and the empty state shows.
        rule.onNode(hasSetTextAction()).performTextInput("xyz")
        waitForText(app.getString(R.string.empty_state))
    }

    @Test
    fun rowDownloadsChecksAndAsksTheInstallerThenCleansUpOnReturn() {
        pm.setCanRequestPackageInstalls(true)
        // The third Baixar row is Player TV. Its file in apks/ is named from its name and version,
        // as checked below.
        rule.onAllNodesWithText("Baixar")[2].performClick()
        var installer: Intent? = null
        waitFor { installer = shadowOf(app).nextStartedActivity; installer != null }
        assertEquals(Intent.ACTION_VIEW, installer!!.action)
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        // The APK reaches the installer as a content URI under the app's FileProvider authority.
        assertEquals("com.zendazo.personal.fileprovider", installer!!.data!!.authority)
        rule.onNodeWithText("Instalando…").assertExists()
        val apk = File(app.getExternalFilesDir(null), "apks/Player_TV_v3.4.0.apk")
        assertTrue(apk.exists())

        install("com.zendazo.player", "3.4.0")
        // Moving to STARTED and then back to RESUMED replays the return from the installer. On
        // resume the row turns to Abrir and the downloaded APK is deleted.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        waitForText("Abrir")
        waitFor { !apk.exists() }
    }

    @Test
    fun rowDownloadWithoutInstallPermissionOpensThatSetting() {
        pm.setCanRequestPackageInstalls(false)
        // Without the install permission, the click opens the unknown-sources setting and the row
        // goes back to Baixar.
        rule.onAllNodesWithText("Baixar")[1].performClick()
        var next: Intent? = null
        waitFor { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next!!.action)
        waitForText("Baixar")
    }

    @Test
    fun openPillLaunchesTheInstalledApp() {
        install("com.zendazo.calculadora", "2.0.1")
        refresh()
        rule.onNodeWithText("Abrir").performClick()
        val launched = shadowOf(app).nextStartedActivity
        // The launch intent may name the app by component or by package, so either is accepted.
        assertEquals("com.zendazo.calculadora", launched.component?.packageName ?: launched.`package`)
    }

    @Test
    fun rowClickOpensDetailsWithThatApp() {
        rule.onNodeWithText("Calculadora").performClick()
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(ComponentName(app, AppDetailActivity::class.java), intent.component)
        // The details screen receives the clicked AppItem as the parcelable extra app.
        assertEquals("com.zendazo.calculadora", intent.getParcelableExtra("app", AppItem::class.java)!!.id)
    }

    @Test
    fun downloadsScreenListsFinishedAppsAndGoesBack() {
        install("com.zendazo.calculadora", "2.0.1")
        refresh()
        // With Calculadora installed, nothing is in progress and one app is finished. Back returns
        // to the list, which is recognised by the search field's hint.
        rule.onNodeWithContentDescription("Downloads").performClick()
        rule.onNodeWithText("Nenhum download em andamento no momento.").assertExists()
        rule.onNodeWithText("Em andamento (0)").assertExists()
        rule.onNodeWithText("Concluídos (1)").performClick()
        rule.onNodeWithText("Instalado · v2.0.1").assertExists()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Buscar apps").assertExists()
        rule.onNodeWithText("Concluídos (1)").assertDoesNotExist()
    }

    @Test
    fun syncNotifiesChangedVersionsAndThePanelReadsAndClearsThem() {
        // Seeding the snapshot with older versions of Notas and Player makes the next sync see two
        // changed versions, so the badge shows 2.
        NotificationManager(app.getSharedPreferences("meu_app_store", 0)).updateVersionSnapshot(
            listOf(AppItem("com.zendazo.notas", "Notas Zen", version = "1.0.0"), AppItem("com.zendazo.player", "Player TV", version = "3.0.0"))
        )
        refresh()
        rule.onNodeWithText("2").assertExists()
        // Opening the panel lists each change with both versions and marks them read, so the badge
        // disappears. Limpar removes one entry, and clear-all empties the list.
        rule.onNodeWithContentDescription(app.getString(R.string.notifications_title)).performClick()
        rule.onNodeWithText("Notas Zen: v1.0.0 → v1.2.0").assertExists()
        assertEquals(2, rule.onAllNodesWithText("agora").fetchSemanticsNodes().size)
        rule.onNodeWithText("2").assertDoesNotExist()
        rule.onAllNodesWithText("Limpar")[0].performClick()
        assertEquals(1, rule.onAllNodesWithText("agora").fetchSemanticsNodes().size)
        rule.onNodeWithText(app.getString(R.string.notifications_clear_all)).performClick()
        rule.onNodeWithText(app.getString(R.string.notifications_empty)).assertExists()
    }

    @Test
    fun settingsSwitchesTheThemeAndKeepsIt() {
        rule.onNodeWithContentDescription(app.getString(R.string.settings_title)).performClick()
        rule.onNodeWithText(app.getString(R.string.settings_dark_mode)).assertExists()
        rule.onNodeWithText("v1.0.0").assertExists()
        rule.onNodeWithText(app.getString(R.string.settings_theme_dark)).performClick()
        rule.onNodeWithText(app.getString(R.string.settings_theme_light)).assertExists()
        // The choice is stored: ThemeManager reports light mode, and a newly built MainViewModel
        // starts with the light theme.
        assertTrue(ThemeManager.isLightMode(app))
        assertTrue(MainViewModel(app).isLightTheme.value)
    }
}
