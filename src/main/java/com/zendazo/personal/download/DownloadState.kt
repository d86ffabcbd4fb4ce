/*
 * Closed set of states for an update download, where only Downloading carries data: a progress
 * value, downloaded and total bytes, and speed in bytes per second.
 */
package com.zendazo.personal.download

sealed class DownloadState {
    data object Idle : DownloadState()
    data object UpdateAvailable : DownloadState()
    data object Preparing : DownloadState()
    data class Downloading(
        val progress: Float,
        val downloadedBytes: Long,
        val totalBytes: Long,
        val speedBps: Long,
    ) : DownloadState()
    data object Completed : DownloadState()
    data object Installing : DownloadState()
    data object Ready : DownloadState()
}
