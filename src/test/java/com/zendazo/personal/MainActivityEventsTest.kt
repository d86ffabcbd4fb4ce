/*
 * Launches MainActivity under Robolectric and checks how it reacts to what the view model reports:
 * a store-update dialog when the catalog offers a newer store version, and a toast when the
 * catalog can't be loaded. Tests wait through CatalogStub.idleUntil, then read results from
 * Robolectric shadows: the latest dialog, the latest toast and the queue of started activities.
 */
package com.zendazo.personal

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The view model's events as MainActivity shows them: the store-update dialog and messages. */
@RunWith(RobolectricTestRunner::class)
class MainActivityEventsTest {
    /**
     * JUnit builds a new instance for each test, so CatalogStub.start() runs before every test
     * method.
     */
    init { CatalogStub.start() }

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * setup() takes the activity through create, start and resume. The dialog appears only after
     * the catalog has loaded, so the helper waits until it is showing.
     */
    private fun launchAndWaitForDialog() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        CatalogStub.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun newerStoreVersionOffersUpdateThatDownloadsChecksAndInstalls() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        launchAndWaitForDialog()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Versão 1.1.0", dialog.findViewById<TextView>(R.id.txtUpdateVersion).text.toString())
        dialog.findViewById<TextView>(R.id.btnUpdateNow).performClick()
        var installer: Intent? = null
        // nextStartedActivity removes the intent it returns from the queue, so the poll keeps it
        // in installer as soon as one appears.
        CatalogStub.idleUntil { installer = shadowOf(app).nextStartedActivity; installer != null }
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        assertTrue(installer!!.data.toString().endsWith("store_update.apk"))
    }

    @Test
    fun closeOnlyDismissesTheUpdateDialog() {
        launchAndWaitForDialog()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.btnDialogClose).performClick()
        CatalogStub.idleUntil { !dialog.isShowing }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun storeVersionNotNewerShowsNoDialog() {
        // With the installed version equal to the offered 1.1.0, the store version is not newer,
        // so no dialog should follow.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.1.0"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val vm = androidx.lifecycle.ViewModelProvider(activity)[com.zendazo.personal.presentation.mainlist.MainViewModel::class.java]
        CatalogStub.idleUntil { vm.hasLoadedOnce }
        // The sleep and the extra idle pass give a dialog posted shortly after loading time to
        // appear before the null check.
        Thread.sleep(300)
        CatalogStub.idleUntil { true }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun unreachableCatalogShowsTheLoadingErrorMessage() {
        app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        // catalog_url is replaced in the package metadata before launch with an address the load
        // cannot reach, so loading fails.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("catalog_url", "http://127.0.0.1:9/")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        CatalogStub.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.error_loading), ShadowToast.getTextOfLatestToast())
    }
}
