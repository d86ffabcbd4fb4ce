/*
 * Suspend wrapper returning File.delete's result, true only when the file was removed.
 */
package com.zendazo.personal.presentation.mainlist

import java.io.File

internal suspend fun deleteFile(file: File): Boolean = file.delete()
