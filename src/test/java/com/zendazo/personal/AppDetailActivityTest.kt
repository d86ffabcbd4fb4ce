/*
 * Drives AppDetailActivity under Robolectric against the catalog stub that CatalogStub starts, and
 * against a local HTTP server in one test. Each test launches the activity with an AppItem extra
 * and finds nodes by text or content description. Asynchronous work is awaited with waitFor, which
 * advances the Compose clock and idles the main looper until a condition holds. Installed packages
 * are faked through the shadow package manager, and started intents are read back from the
 * activity's shadow.
 */
package com.zendazo.personal

import android.app.Application
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.zendazo.personal.download.PreviewCompleted
import com.zendazo.personal.download.PreviewDownloading
import com.zendazo.personal.download.PreviewIdle
import com.zendazo.personal.download.PreviewInstalling
import com.zendazo.personal.download.PreviewPreparing
import com.zendazo.personal.download.PreviewReady
import com.zendazo.personal.download.PreviewTvFocused
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress

/**
 * The qualifiers fix the screen size and density bucket that the layout is measured against.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1000dp")
class AppDetailActivityTest {
    /**
     * Runs for every test instance: the static caches are cleared each time, but the server is
     * started only if its port does not answer yet.
     */
    init { CatalogStub.start() }

    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * The checksum comes from the first entry of the stub's apps.json, so it follows whatever that
     * file holds for the served APK.
     */
    private val catalogApp = AppItem(
        id = "com.zendazo.notas", name = "Notas Zen", description = "Anotações rápidas com sincronização",
        version = "1.2.0", apkUrl = "${CatalogStub.URL}apks/notas.apk",
        sha256 = JSONArray(File("stubs/catalog/apps.json").readText()).getJSONObject(0).getString("sha256"),
        sizeBytes = 300_274, screenshots = listOf("${CatalogStub.URL}shots/notas_1.png", "${CatalogStub.URL}shots/notas_2.png"),
    )

    /**
     * The item goes in under the "app" extra, and a test changes any field it needs with
     * copy(...).
     */
    private fun launch(item: AppItem = catalogApp): ActivityScenario<AppDetailActivity> =
        ActivityScenario.launch(Intent(app, AppDetailActivity::class.java).putExtra("app", item))

    /**
     * Each round moves the Compose clock 20 ms and idles the looper 20 ms; CatalogStub.idleUntil
     * fails after its default 15 s.
     */
    private fun waitFor(done: () -> Boolean) = CatalogStub.idleUntil { rule.mainClock.advanceTimeBy(20); done() }

    private fun waitForText(text: String) = waitFor { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun install(version: String) = CatalogStub.install(catalogApp.id, version)

    /**
     * Each call returns the next queued started intent and takes it off the queue; it throws if
     * nothing was started.
     */
    private fun ActivityScenario<AppDetailActivity>.started(): Intent {
        var intent: Intent? = null
        onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent!!
    }

    /**
     * The flow is: open one screenshot large, close it with "Fechar", then leave with "← Voltar".
     */
    @Test
    fun detailsShowTheAppAndScreenshotsOpenLarge() {
        val scenario = launch()
        rule.onNodeWithText("Notas Zen").assertExists()
        rule.onNodeWithText("v1.2.0").assertExists()
        // 300_274 bytes are expected to be shown as "0,3 MB", with a comma as the decimal
        // separator.
        rule.onNodeWithText("0,3 MB").assertExists()
        rule.onNodeWithText("Anotações rápidas com sincronização").assertExists()
        rule.onNodeWithContentDescription("Screenshot 2").assertExists()
        rule.onNodeWithContentDescription("Screenshot 1").performClick()
        rule.onNodeWithContentDescription("Screenshot 1 ampliada").assertExists()
        rule.onNodeWithText("Fechar").performClick()
        rule.onNodeWithContentDescription("Screenshot 1 ampliada").assertDoesNotExist()
        rule.onNodeWithText("← Voltar").performClick()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun appWithoutScreenshotsShowsNone() {
        launch(catalogApp.copy(screenshots = emptyList()))
        rule.onNodeWithText("Notas Zen").assertExists()
        assertEquals(0, rule.onAllNodesWithContentDescription("Screenshot 1").fetchSemanticsNodes().size)
    }

    /**
     * The flow is: preparing, then the installer intent, then "Instalando…"; after the package is
     * installed and the activity resumes, "Abrir" shows and the downloaded file is gone.
     */
    @Test
    fun downloadGoesThroughPreparingToTheInstallerAndCleansUpOnReturn() {
        // Install permission is granted first, so the flow can go on to the installer intent.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val scenario = launch()
        // With auto-advance off, the frame right after the click can be checked for "Preparando…"
        // before the state moves past it.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Baixar").performClick()
        rule.mainClock.advanceTimeByFrame()
        rule.onNodeWithText("Preparando…").assertExists()
        rule.mainClock.autoAdvance = true
        var installer: Intent? = null
        waitFor { scenario.onActivity { installer = shadowOf(it).nextStartedActivity }; installer != null }
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        // Masking with the flag checks only that read-URI permission is set and ignores the other
        // flags.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installer!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        waitForText("Instalando…")
        // For "Notas Zen" at 1.2.0, the file name is expected to be Notas_Zen_v1.2.0.apk under the
        // external apks folder.
        val apk = File(app.getExternalFilesDir(null), "apks/Notas_Zen_v1.2.0.apk")
        assertTrue(apk.exists())

        // Installing the package and then cycling the activity through STARTED back to RESUMED is
        // what leads to the installed state ("Abrir") and to the file being deleted.
        install("1.2.0")
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        waitForText("Abrir")
        waitFor { !apk.exists() }
    }

    @Test
    fun chunkedDownloadWithoutContentLengthReachesTheInstaller() {
        // Port 0 lets the system choose a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                exchange.sendResponseHeaders(200, 0) // 0: chunked, no Content-Length
                exchange.responseBody.use { File("stubs/catalog/apks/notas.apk").inputStream().copyTo(it) }
            }
            start()
        }
        try {
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            val scenario = launch(catalogApp.copy(apkUrl = "http://127.0.0.1:${server.address.port}/notas.apk"))
            rule.onNodeWithText("Baixar").performClick()
            var installer: Intent? = null
            // The wait also stops on the failure toast, so a failed download ends quickly and then
            // fails the assert with a null type.
            waitFor {
                scenario.onActivity { installer = shadowOf(it).nextStartedActivity }
                installer != null || ShadowToast.getTextOfLatestToast() == "Falha ao baixar"
            }
            assertEquals("application/vnd.android.package-archive", installer?.type)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun checksumMismatchFailsAndReturnsToBaixar() {
        // The checksum given here differs from the one in the catalog, so the download is expected
        // to end with the failure toast and the button reading "Baixar" again.
        launch(catalogApp.copy(sha256 = "0".repeat(64)))
        rule.onNodeWithText("Baixar").performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Falha ao baixar" }
        waitForText("Baixar")
    }

    @Test
    fun blankApkUrlSaysTheLinkIsMissing() {
        // The toast is checked right after the click with no waiting, so the empty link is
        // reported synchronously.
        launch(catalogApp.copy(apkUrl = ""))
        rule.onNodeWithText("Baixar").performClick()
        assertEquals("Link do APK não configurado", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun installedCurrentAppOpensAndUninstalls() {
        install("1.2.0")
        val scenario = launch()
        rule.onNodeWithText("Abrir").performClick()
        // Either the intent's package or its component's package must name the app's id.
        assertEquals(catalogApp.id, scenario.started().`package` ?: scenario.started().component?.packageName)
        rule.onNodeWithText("Desinstalar").performClick()
        val delete = scenario.started()
        assertEquals(Intent.ACTION_DELETE, delete.action)
        // The uninstall request carries the target as a package: URI built from the app id.
        assertEquals("package:${catalogApp.id}", delete.data.toString())
    }

    @Test
    fun installedOlderVersionOffersTheUpdate() {
        // With 1.1.9 installed and the catalog at 1.2.0, both "Atualizar" and "Abrir" are
        // expected.
        install("1.1.9")
        launch()
        rule.onNodeWithText("Atualizar").assertExists()
        rule.onNodeWithText("Abrir").assertExists()
    }

    @Test
    fun downloadButtonPreviewsComposeForEveryState() {
        launch().onActivity {
            // This replaces the activity's content with the seven button previews, so every node
            // found below comes from them.
            it.setContent {
                Column {
                    PreviewIdle(); PreviewPreparing(); PreviewDownloading(); PreviewInstalling()
                    PreviewCompleted(); PreviewReady(); PreviewTvFocused()
                }
            }
        }
        // "37%" and the byte/speed line are expected from the downloading preview's values.
        rule.onNodeWithText("37%").assertExists()
        rule.onNodeWithText("12,8 MB / 35,6 MB · 6,4 MB/s").assertExists()
        listOf("Preparando…", "Instalando…", "Concluído", "Abrir").forEach { rule.onNodeWithText(it).assertExists() }
        // "Baixar" must appear exactly twice across the seven previews.
        assertEquals(2, rule.onAllNodesWithText("Baixar").fetchSemanticsNodes().size)
    }
}
