/*
 * Defines one-off main list events, either a toast message or an update dialog prompt.
 */
package com.zendazo.personal.presentation.mainlist

sealed class MainEvent {
    data class ShowToast(val message: String) : MainEvent()
    data class ShowUpdateDialog(val version: String, val apkUrl: String, val sha256: String) : MainEvent()
}
