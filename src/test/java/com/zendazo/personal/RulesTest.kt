/*
 * Checks, without the UI, the rules the app's work depends on. It covers how version strings
 * compare, and how NotificationManager stores, counts, ages out and clears notices in
 * SharedPreferences. It also covers how MainViewModel.downloadApk verifies a download's SHA-256
 * against CatalogStub's files.
 */
package com.zendazo.personal

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.zendazo.personal.presentation.mainlist.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    init { CatalogStub.start() }

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val day = 24 * 60 * 60 * 1000L

    /**
     * Builds a notice whose timestamp lies ageMs before now, so cleanup tests can place it on
     * either side of the thirty-day limit.
     */
    private fun notice(appId: String, ageMs: Long = 0, read: Boolean = false) = NotificationItem(
        appId = appId, appName = appId, previousVersion = "1", newVersion = "2", iconUrl = "",
        timestamp = System.currentTimeMillis() - ageMs, isRead = read,
    )

    @Test
    fun versionsCompareByNumericParts() {
        // Parts compare as numbers, so 10 beats 9 even though it sorts lower as text. 1.2 is below
        // 1.2.1, 2.0 equals 2.0.0, and 3_1-beta compares equal to 3.1.
        assertEquals(1, compareVersions("1.10.0", "1.9.9"))
        assertEquals(-1, compareVersions("1.2", "1.2.1"))
        assertEquals(0, compareVersions("2.0", "2.0.0"))
        assertEquals(0, compareVersions("3_1-beta", "3.1"))
    }

    @Test
    fun notificationsCountUnreadAndClearOneOrAll() {
        val manager = NotificationManager(app.getSharedPreferences("meu_app_store", 0))
        val first = notice("a")
        manager.saveNotification(first)
        manager.saveNotification(notice("b"))
        manager.saveNotification(notice("c", read = true))
        // Only a and b are unread. Clearing first by id keeps the others in the order they were
        // saved.
        assertEquals(2, manager.getUnreadCount())
        manager.clearNotification(first.id)
        assertEquals(listOf("b", "c"), manager.getNotifications().map { it.appId })
        manager.markAllAsRead()
        assertEquals(0, manager.getUnreadCount())
        manager.clearAllNotifications()
        assertTrue(manager.getNotifications().isEmpty())
    }

    @Test
    fun cleanupDropsEntriesOlderThanThirtyDaysAtMostOncePerDay() {
        val manager = NotificationManager(app.getSharedPreferences("meu_app_store", 0))
        manager.saveNotifications(listOf(notice("old", 31 * day), notice("recent", 29 * day)))
        // The 31-day entry is dropped and the 29-day one is kept. The same stale entry added again
        // survives the second call, because cleanup has already run today.
        manager.cleanup()
        assertEquals(listOf("recent"), manager.getNotifications().map { it.appId })
        manager.saveNotification(notice("old", 31 * day))
        manager.cleanup()
        assertEquals(2, manager.getNotifications().size)
    }

    @Test
    fun downloadWithWrongChecksumFailsAndLeavesNoFile() {
        val vm = MainViewModel(app)
        val item = AppItem("com.zendazo.notas", "Notas Zen", version = "1.2.0", apkUrl = "${CatalogStub.URL}apks/notas.apk", sha256 = "0".repeat(64))
        // runCatching turns the thrown failure into a value so its message can be checked. The
        // target file must not be left behind.
        val failure = runCatching { vm.downloadApk(item) { _, _ -> } }.exceptionOrNull()
        assertEquals("SHA256 não coincide", failure?.message)
        assertFalse(File(app.getExternalFilesDir(null), "apks/Notas_Zen_v1.2.0.apk").exists())
        // The same item with its checksum field replaced downloads fully and returns the
        // 300,274-byte file.
        assertEquals(300_274L, vm.downloadApk(item.copy(sha256 = "")) { _, _ -> }.length())
    }
}
