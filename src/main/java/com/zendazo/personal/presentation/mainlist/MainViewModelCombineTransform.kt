/*
 * Builds one MainUiState from the eight latest values of the combined flows. It casts each slot by
 * position, narrows the app list by the search query and emits the result, adding the load flag
 * and version label read from the MainViewModel.
 */
package com.zendazo.personal.presentation.mainlist

import com.zendazo.personal.AppItem
import com.zendazo.personal.NotificationItem
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<MainUiState>.emitCombinedState(
    values: Array<Any?>,
    model: MainViewModel,
) {
    // Slots are read by index only, so the upstream flows must come in this order; a wrong order
    // makes these casts throw.
    val apps = values[0] as List<AppItem>
    val query = values[1] as String
    val isSyncing = values[2] as Boolean
    val pendingUpdatesCount = values[3] as Int
    val isNotificationsOpen = values[4] as Boolean
    val isSettingsOpen = values[5] as Boolean
    val notificationItems = values[6] as List<NotificationItem>
    val isLightThemeEnabled = values[7] as Boolean

    val filteredApps = if (query.isBlank()) {
        apps
    } else {
        // A query of "  MAP " becomes "map" and keeps any app whose name or description contains
        // it in any case, such as "Mapper".
        val normalizedQuery = query.trim().lowercase()
        apps.filter { app ->
            app.name.lowercase().contains(normalizedQuery) ||
                app.description.lowercase().contains(normalizedQuery)
        }
    }

    emit(
        MainUiState(
            apps = filteredApps,
            query = query,
            isEmptyState = model.hasLoadedOnce && filteredApps.isEmpty(),
            isSyncing = isSyncing,
            pendingUpdatesCount = pendingUpdatesCount,
            isNotificationsOpen = isNotificationsOpen,
            isSettingsOpen = isSettingsOpen,
            notificationItems = notificationItems,
            isLightThemeEnabled = isLightThemeEnabled,
            storeVersionLabel = model.storeVersionLabel,
        ),
    )
}
