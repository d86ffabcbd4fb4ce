/*
 * Stores app-update notifications and an app-id-to-version map as JSON strings in
 * SharedPreferences. Each change to the list reads the whole list through getNotifications, edits
 * it in memory and rewrites the full array through saveNotifications. The version snapshot is
 * replaced wholesale on each update. cleanup prunes old entries at most once per interval, tracked
 * by a stored timestamp.
 */
package com.zendazo.personal

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

class NotificationManager(private val prefs: SharedPreferences) {

    companion object {
        private const val KEY_NOTIFICATIONS = "app_notifications"
        private const val KEY_VERSION_SNAPSHOT = "app_versions_snapshot"
        private const val KEY_LAST_CLEANUP = "last_notification_cleanup"
        private const val CLEANUP_INTERVAL_MS = 24 * 60 * 60 * 1000L // Uma vez por dia
        /**
         * 30 days is 2,592,000,000 ms, which is above Int's maximum, so the leading 30L keeps the
         * product in Long arithmetic.
         */
        private const val NOTIFICATION_RETENTION_MS = 30L * 24 * 60 * 60 * 1000L // 30 dias
    }

    /**
     * Appends without checking the id, so duplicates can build up; clearNotification removes every
     * entry with that id.
     */
    fun saveNotification(item: NotificationItem) {
        val notifications = getNotifications().toMutableList()
        notifications.add(item)
        saveNotifications(notifications)
    }

    fun saveNotifications(items: List<NotificationItem>) {
        val jsonArray = JSONArray()
        items.forEach { item ->
            jsonArray.put(JSONObject().apply {
                put("id", item.id)
                put("appId", item.appId)
                put("appName", item.appName)
                put("previousVersion", item.previousVersion)
                put("newVersion", item.newVersion)
                put("iconUrl", item.iconUrl)
                put("timestamp", item.timestamp)
                put("isRead", item.isRead)
            })
        }
        prefs.edit().putString(KEY_NOTIFICATIONS, jsonArray.toString()).apply()
    }

    fun getNotifications(): List<NotificationItem> {
        val json = prefs.getString(KEY_NOTIFICATIONS, "[]") ?: "[]"
        val items = mutableListOf<NotificationItem>()
        // If the text is not a valid array or any element is not an object, all items are dropped,
        // including those parsed before the failure.
        return try {
            val jsonArray = JSONArray(json)
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                // A missing timestamp becomes the current time, so that entry survives the next
                // cleanup cutoff.
                items.add(NotificationItem(
                    id = obj.optString("id"),
                    appId = obj.optString("appId"),
                    appName = obj.optString("appName"),
                    previousVersion = obj.optString("previousVersion"),
                    newVersion = obj.optString("newVersion"),
                    iconUrl = obj.optString("iconUrl"),
                    timestamp = obj.optLong("timestamp", System.currentTimeMillis()),
                    isRead = obj.optBoolean("isRead", false)
                ))
            }
            items
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun clearNotification(id: String) {
        val filtered = getNotifications().filter { it.id != id }
        saveNotifications(filtered)
    }

    fun clearAllNotifications() {
        prefs.edit().putString(KEY_NOTIFICATIONS, "[]").apply()
    }

    fun getUnreadCount(): Int {
        return getNotifications().count { !it.isRead }
    }

    fun markAllAsRead() {
        val all = getNotifications().map { it.copy(isRead = true) }
        saveNotifications(all)
    }

    // gerencia o snapshot de versões
    fun getVersionSnapshot(): Map<String, String> {
        val json = prefs.getString(KEY_VERSION_SNAPSHOT, "{}") ?: "{}"
        val map = mutableMapOf<String, String>()
        return try {
            val obj = JSONObject(json)
            obj.keys().forEach { key ->
                map[key] = obj.optString(key)
            }
            map
        } catch (_: Exception) {
            emptyMap()
        }
    }

    /**
     * JSONObject.put replaces existing keys, so a repeated app id keeps its last version.
     */
    fun updateVersionSnapshot(apps: List<AppItem>) {
        val obj = JSONObject()
        apps.forEach { app ->
            obj.put(app.id, app.version)
        }
        prefs.edit().putString(KEY_VERSION_SNAPSHOT, obj.toString()).apply()
    }

    // remove notificações antigas, no máximo uma vez por dia
    fun cleanup() {
        val lastCleanup = prefs.getLong(KEY_LAST_CLEANUP, 0L)
        val now = System.currentTimeMillis()

        // With no stored run, the default 0 makes the gap exceed the interval, so the first call
        // always prunes.
        if (now - lastCleanup < CLEANUP_INTERVAL_MS) return

        // Example: now = 3,000,000,000 gives a cutoff of 408,000,000, and an item stamped exactly
        // 408,000,000 is dropped because only strictly later timestamps are kept.
        val cutoff = now - NOTIFICATION_RETENTION_MS
        val retained = getNotifications().filter { it.timestamp > cutoff }
        saveNotifications(retained)

        // Saved in its own edit, and only after pruning ran, so calls that return early never move
        // the window.
        prefs.edit().putLong(KEY_LAST_CLEANUP, now).apply()
    }
}
