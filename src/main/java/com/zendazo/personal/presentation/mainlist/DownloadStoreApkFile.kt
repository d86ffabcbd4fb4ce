/*
 * Returns the File that downloadStoreApk produces for the given URL, unchanged.
 */
package com.zendazo.personal.presentation.mainlist

import java.io.File

internal suspend fun MainViewModel.downloadStoreApkFile(apkUrl: String): File = downloadStoreApk(apkUrl)
