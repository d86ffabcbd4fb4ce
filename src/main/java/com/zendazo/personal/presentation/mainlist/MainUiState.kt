package com.zendazo.personal.presentation.mainlist

import com.zendazo.personal.AppItem
import com.zendazo.personal.NotificationItem

/**
 * isEmpty is stored separately from apps, so the default state has no apps without being flagged
 * empty.
 */
data class MainUiState(
    val apps: List<AppItem> = emptyList(),
    val query: String = "",
    val isEmpty: Boolean = false,
    val isSyncing: Boolean = false,
    val unreadCount: Int = 0,
    val notificationsOpen: Boolean = false,
    val settingsOpen: Boolean = false,
    val notifications: List<NotificationItem> = emptyList(),
    val isLightTheme: Boolean = false,
    val storeVersionLabel: String = ""
)
