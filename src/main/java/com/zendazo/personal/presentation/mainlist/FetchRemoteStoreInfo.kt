/*
 * Internal suspend wrapper returning the view model's fetchStoreVersionInfo result unchanged.
 */
package com.zendazo.personal.presentation.mainlist

internal suspend fun MainViewModel.fetchRemoteStoreInfo(): MainViewModel.StoreVersionInfo = fetchStoreVersionInfo()
