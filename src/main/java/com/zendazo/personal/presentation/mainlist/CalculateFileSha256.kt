/*
 * Exposes the view model's calculateSHA256 result for a file as an internal suspend extension.
 */
package com.zendazo.personal.presentation.mainlist

import java.io.File

internal suspend fun MainViewModel.calculateFileSha256(file: File): String = calculateSHA256(file)
