/*
 * Downloads an item's APK through downloadApk and turns each progress callback into a smoothed
 * speed and a Downloading state in downloadStates. The caller-owned Refs carry the previous
 * timestamp, byte count and average from one callback to the next.
 */
package com.zendazo.personal.presentation.mainlist

import com.zendazo.personal.AppItem
import com.zendazo.personal.download.DownloadState
import java.io.File
import kotlin.jvm.internal.Ref

internal suspend fun MainViewModel.downloadApkWithProgress(
    item: AppItem,
    lastTsMs: Ref.LongRef,
    lastBytes: Ref.LongRef,
    smoothedSpeed: Ref.DoubleRef
): File {
    return downloadApk(item) { current, total ->
        val now = System.currentTimeMillis()
        // Clamped to at least 1 ms, so two callbacks in the same millisecond never divide by zero.
        val dtMs = (now - lastTsMs.element).coerceAtLeast(1L)
        val dBytes = (current - lastBytes.element).coerceAtLeast(0L)
        // For example, 500000 bytes over 250 ms gives 2000000 bytes per second.
        val instant = (dBytes * 1000.0) / dtMs
        // Exponential moving average of the speed in bytes per second
        smoothedSpeed.element =
            if (smoothedSpeed.element == 0.0) instant else (0.7 * smoothedSpeed.element + 0.3 * instant)
        lastTsMs.element = now
        lastBytes.element = current
        downloadStates[item.id] = DownloadState.Downloading(
            if (total > 0) current.toFloat() / total else 0f,
            current,
            total,
            smoothedSpeed.element.toLong()
        )
    }
}
