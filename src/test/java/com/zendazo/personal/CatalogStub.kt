package com.zendazo.personal

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.net.Socket

/** Starts the catalog stand-in of stubs/ once for the test run, on the manifest's default port. */
object CatalogStub {
    const val URL = "http://127.0.0.1:8765/"

    fun start() {
        // Robolectric runs every test in one process: forget the view-model factory that still
        // holds an earlier test's Application, and the FileProvider roots of its folders.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        if (isUp()) return
        val process = ProcessBuilder("bash", File("stubs/serve.sh").absolutePath, "8765")
            .redirectErrorStream(true).redirectOutput(File("target/catalog-stub.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 10_000
        while (!isUp()) {
            check(System.currentTimeMillis() < deadline) { "catalog stand-in did not start" }
            Thread.sleep(100)
        }
    }

    /** Installs [pkg] at [version] on the device, with a launcher activity. */
    fun install(pkg: String, version: String) {
        val pm = shadowOf(ApplicationProvider.getApplicationContext<Application>().packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; versionName = version })
        pm.addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main" } },
        )
    }

    private fun isUp() = runCatching { Socket("127.0.0.1", 8765).close() }.isSuccess

    /** Runs the main looper until [done] holds, while the app's background threads work. */
    fun idleUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }
}
