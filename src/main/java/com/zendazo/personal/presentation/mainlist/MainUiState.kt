package com.zendazo.personal.presentation.mainlist

import com.zendazo.personal.AppItem
import com.zendazo.personal.NotificationItem

/**
 * isEmptyState is stored separately from apps, so the default state has no apps without being flagged
 * empty.
 */
data class MainUiState(
    val apps: List<AppItem> = emptyList(),
    val query: String = "",
    val isEmptyState: Boolean = false,
    val isSyncing: Boolean = false,
    val pendingUpdatesCount: Int = 0,
    val isNotificationsOpen: Boolean = false,
    val isSettingsOpen: Boolean = false,
    val notificationItems: List<NotificationItem> = emptyList(),
    val isLightThemeEnabled: Boolean = false,
    val storeVersionLabel: String = ""
)
