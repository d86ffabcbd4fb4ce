/*
 * Returns the AppItem list that fetchApps yields for the given base.
 */
package com.zendazo.personal.presentation.mainlist

import com.zendazo.personal.AppItem

internal suspend fun MainViewModel.fetchAppsForBase(base: String): List<AppItem> = fetchApps(base)
