/*
 * Shows one catalog app's detail screen and runs a download, install and open cycle for its APK.
 * onCreate reads the AppItem extra, sets the state from the installed versionName checked with
 * compareVersions, and hands that Compose state and the click callbacks to AppDetailComposable. A
 * download click moves the state through Preparing, Downloading (with throttled progress and
 * smoothed speed) and Installing, then passes the file to the system installer through a
 * FileProvider URI. The file and version are kept in fields until onResume, which re-reads the
 * installed version and deletes the APK and any older leftovers off the main thread.
 */
package com.zendazo.personal

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.core.content.IntentCompat
import androidx.lifecycle.lifecycleScope
import com.zendazo.personal.download.DownloadState
import com.zendazo.personal.presentation.screens.AppDetailComposable
import com.zendazo.personal.presentation.theme.LinkaHubTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

class AppDetailActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any other method runs; if the extra is missing the activity finishes
     * before setContent, so the callbacks that read it are never wired up.
     */
    private lateinit var app: AppItem

    /**
     * Both pending fields are written together, only after installApk returned true; a non-null
     * pendingInstallVersion is what tells onResume that the user is coming back from the
     * installer.
     */
    private var pendingInstallFile: File? = null
    private var pendingInstallVersion: String? = null

    /**
     * Compose snapshot state read by AppDetailComposable, so every assignment recomposes the
     * screen.
     */
    private var downloadState: DownloadState by mutableStateOf<DownloadState>(DownloadState.Idle)
    /**
     * A counter rather than a flag: each failed download bumps it to a new value, so the
     * composable can react to repeated failures.
     */
    private var errorFlashTrigger by mutableStateOf(0)
    private var isDownloadButtonFocused by mutableStateOf(false)

    companion object {
        // Limites do aviso de progresso durante o download: intervalo mínimo
        // entre avisos e avanço mínimo (1%) para avisar antes do intervalo.
        private const val PROGRESS_MIN_INTERVAL_MS = 150L
        private const val PROGRESS_MIN_DELTA = 0.01f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the extra is absent, finish() is called and onCreate returns early.
        app = IntentCompat.getParcelableExtra(intent, "app", AppItem::class.java) ?: run {
            finish()
            return
        }

        // Runs before setContent so the first frame already shows Ready, UpdateAvailable or Idle.
        refreshDownloadState()

        setContent {
            LinkaHubTheme {
                AppDetailComposable(
                    app = app,
                    downloadState = downloadState,
                    onBack = { finish() },
                    onDownloadClick = ::onDownloadOrOpenClick,
                    onOpenClick = ::openInstalledApp,
                    onUninstallClick = ::uninstallApp,
                    errorFlashTrigger = errorFlashTrigger,
                    isDownloadButtonFocused = isDownloadButtonFocused,
                    onDownloadButtonFocusChanged = { isDownloadButtonFocused = it }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val version = pendingInstallVersion
        if (version != null) {
            pendingInstallVersion = null
            // Recarrega a versão instalada pra reclassificar o estado.
            refreshDownloadState()
            val file = pendingInstallFile
            pendingInstallFile = null
            // Apaga o APK baixado em background (não bloqueia UI).
            lifecycleScope.launch(Dispatchers.IO) {
                // The APK is deleted only once the user is back, because the installer reads it
                // asynchronously through the granted URI.
                file?.let { if (it.exists()) it.delete() }
                // Only removes files older than one hour, so it also clears leftovers from earlier
                // sessions.
                cleanupOldApks()
            }
        } else {
            // Reclassifica (foreground pode refletir mudança externa de install).
            refreshDownloadState()
        }
    }

    private fun refreshDownloadState() {
        val packageId = androidPackageId(app)
        val installedVersion = getInstalledVersion(packageId)

        // Example: catalog "1.10" and installed "1.9" give compareVersions 1, so UpdateAvailable;
        // an equal or newer installed version gives Ready; a missing package (or a null
        // versionName) gives Idle.
        downloadState = if (installedVersion != null) {
            if (compareVersions(app.version, installedVersion) > 0) {
                DownloadState.UpdateAvailable
            } else {
                // instalado e atualizado
                DownloadState.Ready
            }
        } else {
            DownloadState.Idle
        }
    }

    private fun uninstallApp() {
        val packageId = androidPackageId(app)
        try {
            // Opens the system uninstall prompt; its outcome is not observed here, and the
            // onResume refresh picks up the new state.
            val intent = Intent(Intent.ACTION_DELETE, Uri.parse("package:$packageId"))
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Não foi possível desinstalar o app", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getInstalledVersion(packageId: String): String? = try {
        // versionName can be null, which callers treat the same as not installed.
        packageManager.getPackageInfo(packageId, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /** Abre o app se já instalado, senão baixa e instala. */
    private fun onDownloadOrOpenClick() {
        // Only Ready opens the app; UpdateAvailable falls through and downloads the newer APK.
        if (downloadState is DownloadState.Ready) {
            openInstalledApp()
            return
        }

        if (app.apkUrl.isBlank()) {
            Toast.makeText(this, "Link do APK não configurado", Toast.LENGTH_SHORT).show()
            return
        }

        // Fase "Preparando…" curta antes do download: dá feedback
        // imediato pro usuário depois do toque.
        downloadState = DownloadState.Preparing

        // Runs on the main thread in lifecycleScope, so it is cancelled if the activity is
        // destroyed; the 700 ms delay keeps Preparing visible.
        lifecycleScope.launch {
            delay(700)
            downloadState = DownloadState.Downloading(0f, 0L, 0L, 0L)
            // Velocidade suavizada (média exponencial) entre avisos de progresso.
            var lastTsMs = System.currentTimeMillis()
            var lastBytes = 0L
            var smoothedSpeed = 0.0
            val file = withContext(Dispatchers.IO) {
                // downloadApk blocks with network I/O and sleeps between retries, so it runs on
                // Dispatchers.IO; the progress callback runs on that thread too.
                downloadApk(app) { current, total ->
                    val now = System.currentTimeMillis()
                    // Clamped to 1 ms so two callbacks within the same millisecond do not divide
                    // by zero.
                    val deltaMs = (now - lastTsMs).coerceAtLeast(1L)
                    val deltaBytes = (current - lastBytes).coerceAtLeast(0L)
                    val instantSpeed = deltaBytes * 1000.0 / deltaMs
                    // Example: a first sample of 1000 B/s is taken as is; a next sample of 2000
                    // B/s gives 0.7*1000 + 0.3*2000 = 1300 B/s.
                    smoothedSpeed = if (smoothedSpeed == 0.0) {
                        instantSpeed
                    } else {
                        smoothedSpeed * 0.7 + 0.3 * instantSpeed
                    }
                    lastTsMs = now
                    lastBytes = current
                    runOnUiThread {
                        downloadState = DownloadState.Downloading(
                            if (total > 0L) current.toFloat() / total else 0f,
                            current,
                            total,
                            smoothedSpeed.toLong()
                        )
                    }
                }
            }

            // null means all three attempts in downloadApk failed.
            if (file == null) {
                runOnUiThread {
                    downloadState = DownloadState.Idle
                    errorFlashTrigger++
                    Toast.makeText(
                        this@AppDetailActivity,
                        "Falha ao baixar",
                        Toast.LENGTH_LONG
                    ).show()
                }
                return@launch
            }

            runOnUiThread { downloadState = DownloadState.Installing }

            val installScreenShown = installApk(file, app)

            runOnUiThread {
                // false means the unknown-sources settings screen was opened instead, so the state
                // returns to Idle and the user must tap again.
                if (installScreenShown) {
                    pendingInstallVersion = app.version
                    pendingInstallFile = file
                } else {
                    downloadState = DownloadState.Idle
                }
            }
        }
    }

    private fun openInstalledApp() {
        val packageId = androidPackageId(app)
        // Returns null when the package has no launchable activity or cannot be resolved; the
        // state then drops to Idle.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageId)
        if (launchIntent != null) {
            startActivity(launchIntent)
        } else {
            downloadState = DownloadState.Idle
            Toast.makeText(this, "Não foi possível abrir o app", Toast.LENGTH_SHORT).show()
        }
    }

    private fun downloadApk(item: AppItem, onProgress: (Long, Long) -> Unit): File? {
        val apkDir = File(getExternalFilesDir(null), "apks").apply {
            if (!exists()) mkdirs()
        }

        val versionSuffix = if (item.version.isNotBlank()) "_v${item.version}" else ""
        // Example: name "My App!" and version "2.1" give "My_App__v2.1.apk"; the same name and
        // version overwrite the same file.
        val fileName = "${item.name.replace(Regex("[^a-zA-Z0-9._-]"), "_")}$versionSuffix.apk"
        val file = File(apkDir, fileName)

        var retryCount = 0
        val maxRetries = 3

        // At most three attempts; the wait is 1 s after the first failure and 2 s after the
        // second, with none after the last.
        while (retryCount < maxRetries) {
            var connection: HttpURLConnection? = null
            try {
                val url = URL(item.apkUrl)
                connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 20000
                connection.readTimeout = 30000
                connection.instanceFollowRedirects = true

                val totalSize = connection.contentLength.toLong()
                // -1: sem Content-Length (chunked); o progresso fica em 0 até o fim.
                if (totalSize == 0L) {
                    throw Exception("Tamanho do arquivo inválido")
                }

                var lastEmitMs = 0L
                // Starting at -1 makes the first buffer's delta at least 1, so the first chunk is
                // always reported.
                var lastEmitProgress = -1f

                connection.inputStream.use { input: InputStream ->
                    FileOutputStream(file).use { output: FileOutputStream ->
                        val data = ByteArray(8192)
                        var totalRead: Long = 0
                        var bytesRead: Int

                        // Progresso: avisa quando passou PROGRESS_MIN_INTERVAL_MS,
                        // quando o avanço chega a PROGRESS_MIN_DELTA (1%) ou no fim;
                        // evita atualizar a UI a cada buffer de 8KB.
                        while (input.read(data).also { bytesRead = it } != -1) {
                            output.write(data, 0, bytesRead)
                            totalRead += bytesRead

                            val now = System.currentTimeMillis()
                            val progress = if (totalSize > 0) totalRead.toFloat() / totalSize else 0f
                            // Forces a last report at exactly the full size so the UI reaches
                            // 100%. For a 10 MB file, 1% is about 100 KB, roughly every 13
                            // buffers.
                            val isFinal = totalSize > 0 && totalRead >= totalSize
                            val progressDelta = progress - lastEmitProgress
                            val shouldEmit = isFinal ||
                                progressDelta >= PROGRESS_MIN_DELTA ||
                                (now - lastEmitMs) >= PROGRESS_MIN_INTERVAL_MS

                            if (shouldEmit) {
                                lastEmitMs = now
                                lastEmitProgress = progress
                                onProgress(totalRead, totalSize)
                            }
                        }
                    }
                }

                connection.disconnect()

                if (item.sha256.isNotBlank()) {
                    val fileSha256 = calculateSHA256(file)
                    // Compared exactly against the lowercase hex from calculateSHA256; a blank
                    // expected hash skips the check, and a mismatch goes through the retry path
                    // like a network error.
                    if (fileSha256 != item.sha256) {
                        file.delete()
                        throw Exception("SHA256 não coincide")
                    }
                }

                // Retorna o arquivo baixado; ele é apagado depois, em onResume.
                return file
            } catch (e: Exception) {
                connection?.disconnect()
                // Removes a partial or rejected file so a later attempt writes a fresh one.
                file.delete()
                retryCount++
                if (retryCount < maxRetries) {
                    Thread.sleep(1000 * retryCount.toLong())
                }
            }
        }

        return null
    }

    private fun calculateSHA256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { fis ->
            val buffer = ByteArray(8192)
            var bytesRead: Int
            while (fis.read(buffer).also { bytesRead = it } != -1) {
                digest.update(buffer, 0, bytesRead)
            }
        }
        // Each of the 32 digest bytes becomes two lowercase hex digits, giving 64 characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * Pede instalação ao PackageInstaller do Android.
     *
     * Não remove o arquivo após `startActivity(ACTION_VIEW)` — o installer está assíncrono.
     * A limpeza acontece em [onResume] do [AppDetailActivity], após o usuário voltar da tela.
     */
    private fun installApk(file: File, item: AppItem): Boolean {
        // From Android 8 installing needs a per-app unknown-sources grant; without it the settings
        // screen opens and false is returned so nothing is installed yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!packageManager.canRequestPackageInstalls()) {
                val settingsIntent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:$packageName")
                )
                startActivity(settingsIntent)
                Toast.makeText(this, "Permita a instalação de apps desconhecidos e toque em Baixar novamente", Toast.LENGTH_LONG).show()
                return false
            }
        }

        // The authority must match a FileProvider configured for this package that exposes the
        // apks directory, otherwise getUriForFile throws.
        val apkUri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val installIntent = Intent(Intent.ACTION_VIEW).apply {
            // setDataAndType define URI e MIME juntos (setData/setType separados se anulam).
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            // permissão de leitura do URI para o instalador, em nova task.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(installIntent)
        // true only means the installer screen was started, not that installation succeeded;
        // onResume re-reads the real installed version.
        return true
    }

    /**
     * Apaga APKs com mais de 1 hora. Chamado em [onResume], depois que o
     * usuário volta do instalador.
     */
    private fun cleanupOldApks() {
        val apkDir = File(getExternalFilesDir(null), "apks")
        if (!apkDir.exists()) return

        val currentTime = System.currentTimeMillis()
        // 3,600,000 ms.
        val oneHour = 60 * 60 * 1000

        // listFiles returns null if the directory cannot be read, in which case nothing is
        // deleted.
        apkDir.listFiles()?.forEach { file ->
            if (file.isFile && file.name.endsWith(".apk")) {
                val fileAge = currentTime - file.lastModified()
                if (fileAge > oneHour) {
                    file.delete()
                }
            }
        }
    }
}

/**
 * Returns 1, -1 or 0 by comparing numeric segments split on ".", "_" and "-"; non-numeric segments
 * count as 0. Example: "1.10" vs "1.9" returns 1 at the second segment, and "1.2-beta" vs "1.2"
 * returns 0.
 */
internal fun compareVersions(version1: String, version2: String): Int {
    val v1Parts = version1.split(".", "_", "-").map { it.toIntOrNull() ?: 0 }
    val v2Parts = version2.split(".", "_", "-").map { it.toIntOrNull() ?: 0 }

    // The shorter list is padded with zeros, so "1.0" and "1" compare equal.
    val maxLength = maxOf(v1Parts.size, v2Parts.size)
    for (i in 0 until maxLength) {
        val v1Part = v1Parts.getOrNull(i) ?: 0
        val v2Part = v2Parts.getOrNull(i) ?: 0

        when {
            v1Part > v2Part -> return 1
            v1Part < v2Part -> return -1
        }
    }
    return 0
}
