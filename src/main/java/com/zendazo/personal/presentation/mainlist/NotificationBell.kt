package com.zendazo.personal.presentation.mainlist

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.zendazo.personal.R
import com.zendazo.personal.presentation.theme.textMuted

/**
 * Holds the bell icon's content lambda in one shared object, so every reader of icon gets the
 * same instance.
 */
internal object NotificationBell {
    // Notification bell icon shown inside the BadgedBox
    internal val icon: @Composable (BoxScope.() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_notifications),
            contentDescription = stringResource(R.string.notifications_title),
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.textMuted
        )
    }
}
