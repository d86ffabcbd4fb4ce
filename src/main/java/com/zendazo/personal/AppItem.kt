package com.zendazo.personal

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One app of the remote catalog. [id] is the app's Android package name.
 */
@Parcelize
data class AppItem(
    val id: String,
    val name: String,
    val description: String = "",
    val version: String = "",
    val apkUrl: String = "",
    val sha256: String = "",
    val iconUrl: String = "",
    val sizeBytes: Long = 0L,
    val screenshots: List<String> = emptyList(),
) : Parcelable

/** The package name under which [app] is installed on the device. */
fun androidPackageId(app: AppItem): String = app.id.trim()
