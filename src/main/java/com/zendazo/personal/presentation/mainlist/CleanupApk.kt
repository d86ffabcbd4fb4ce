/*
 * Deletes the given file if it exists, then runs cleanupOldApks.
 */
package com.zendazo.personal.presentation.mainlist

import java.io.File

internal suspend fun MainViewModel.cleanupApk(file: File) {
    if (file.exists()) file.delete()
    cleanupOldApks()
}
