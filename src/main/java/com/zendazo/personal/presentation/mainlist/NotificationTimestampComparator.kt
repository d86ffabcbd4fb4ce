/*
 * Sorts notifications newest first by comparing b's timestamp with a's, which reverses the natural
 * order.
 */
package com.zendazo.personal.presentation.mainlist

import com.zendazo.personal.NotificationItem
import kotlin.comparisons.compareValues

internal class NotificationTimestampComparator : Comparator<NotificationItem> {
    override fun compare(a: NotificationItem, b: NotificationItem): Int {
        return compareValues(b.timestamp, a.timestamp)
    }
}
