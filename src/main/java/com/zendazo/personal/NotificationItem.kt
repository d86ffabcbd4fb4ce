/*
 * Records one detected app version change; it is Serializable and defaults to a random id, the
 * creation time and unread.
 */
package com.zendazo.personal

import java.io.Serializable
import java.util.UUID

/**
 * Notificação simples: registra uma atualização de app detectada.
 */
data class NotificationItem(
    val id: String = UUID.randomUUID().toString(),
    val appId: String,
    val appName: String,
    val previousVersion: String,
    val newVersion: String,
    val iconUrl: String,
    val timestamp: Long = System.currentTimeMillis(),
    val isRead: Boolean = false
) : Serializable {
    fun getRelativeTime(): String {
        val now = System.currentTimeMillis()
        val diff = now - timestamp
        
        // Integer division truncates: 119,999 ms gives "1m atrás", 7,200,000 ms gives "2h atrás";
        // a future timestamp makes diff negative and yields "agora".
        return when {
            diff < 60000 -> "agora" // < 1 min
            diff < 3600000 -> "${diff / 60000}m atrás" // < 1 hora
            diff < 86400000 -> "${diff / 3600000}h atrás" // < 1 dia
            else -> "${diff / 86400000}d atrás"
        }
    }
}
