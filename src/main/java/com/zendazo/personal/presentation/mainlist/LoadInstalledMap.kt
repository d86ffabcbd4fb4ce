/*
 * Maps each installed package name to its version name, which may be null. Returns an empty map if
 * the package query throws.
 */
package com.zendazo.personal.presentation.mainlist

import android.app.Application

internal suspend fun MainViewModel.loadInstalledMap(): Map<String, String?> {
    val pm = getApplication<Application>().packageManager
    return runCatching {
        pm.getInstalledPackages(0).associate { it.packageName to it.versionName }
    }.getOrElse { emptyMap() }
}
