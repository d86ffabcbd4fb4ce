package com.zendazo.personal.presentation.mainlist

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zendazo.personal.AppItem
import com.zendazo.personal.NotificationItem
import com.zendazo.personal.R
import com.zendazo.personal.download.DownloadState
import com.zendazo.personal.presentation.screens.DownloadsScreen
import com.zendazo.personal.presentation.screens.SettingsScreen
import com.zendazo.personal.presentation.theme.SpaceGroteskFontFamily
import com.zendazo.personal.presentation.theme.textMuted

/**
 * The main screen: header with refresh, downloads, notifications and settings, the search field and
 * the app list. Settings and downloads replace the list until back is pressed.
 */
@Composable
fun MainRoute(
    viewModel: MainViewModel,
    onOpenAppDetails: (AppItem) -> Unit,
    onShowSnackbar: (String) -> Unit,
    onShowUpdateDialog: (String, String, String) -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    var showDownloads by rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(viewModel) {
        viewModel.eventFlow.collect { event ->
            when (event) {
                is MainEvent.ShowToast -> onShowSnackbar(event.message)
                is MainEvent.ShowUpdateDialog -> onShowUpdateDialog(event.version, event.apkUrl, event.sha256)
            }
        }
    }
    BackHandler(enabled = showDownloads) { showDownloads = false }
    BackHandler(enabled = state.isSettingsOpen) { viewModel.setSettingsOpen(false) }
    BackHandler(enabled = state.isNotificationsOpen) { viewModel.toggleNotifications() }

    when {
        state.isSettingsOpen -> SettingsScreen(
            isLightTheme = state.isLightThemeEnabled,
            storeVersionLabel = state.storeVersionLabel,
            onThemeChange = viewModel::setLightTheme,
            onBack = { viewModel.setSettingsOpen(false) },
        )
        showDownloads -> {
            val apps by viewModel.apps.collectAsState()
            DownloadsScreen(apps, viewModel.downloadStates, viewModel::onDownloadClick, onOpenAppDetails)
        }
        else -> MainScreen(state, viewModel, onOpenAppDetails, onOpenDownloads = { showDownloads = true })
    }
}

@Composable
private fun MainScreen(
    state: MainUiState,
    viewModel: MainViewModel,
    onOpenAppDetails: (AppItem) -> Unit,
    onOpenDownloads: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.logo_linkahub), contentDescription = null, modifier = Modifier.size(28.dp))
            Text(
                text = stringResource(R.string.app_name),
                modifier = Modifier.padding(start = 8.dp),
                color = MaterialTheme.colorScheme.onBackground,
                fontFamily = SpaceGroteskFontFamily,
                fontWeight = FontWeight.Bold,
                fontSize = 22.sp,
            )
            Spacer(Modifier.weight(1f))
            val rotation by rememberSpinRotation(spinning = state.isSyncing, durationMillis = 900)
            IconButton(onClick = viewModel::refresh) {
                Icon(
                    painterResource(R.drawable.ic_refresh),
                    contentDescription = "Atualizar lista",
                    modifier = Modifier.size(20.dp).rotate(rotation),
                    tint = MaterialTheme.colorScheme.textMuted,
                )
            }
            IconButton(onClick = onOpenDownloads) {
                Icon(painterResource(R.drawable.ic_download_white), contentDescription = "Downloads", modifier = Modifier.size(20.dp))
            }
            BadgedBox(
                badge = { if (state.pendingUpdatesCount > 0) Badge { Text("${state.pendingUpdatesCount}") } },
                modifier = Modifier.clip(RoundedCornerShape(50)).clickable(onClick = viewModel::toggleNotifications).padding(10.dp),
                content = NotificationBell.icon,
            )
            IconButton(onClick = { viewModel.setSettingsOpen(true) }) {
                Icon(
                    painterResource(R.drawable.ic_settings),
                    contentDescription = stringResource(R.string.settings_title),
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.textMuted,
                )
            }
        }
        OutlinedTextField(
            value = state.query,
            onValueChange = viewModel::onQueryChange,
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            placeholder = { Text("Buscar apps") },
            singleLine = true,
        )
        if (state.isNotificationsOpen) {
            NotificationsPanel(state.notificationItems, viewModel::clearNotification, viewModel::clearAllNotifications)
        }
        if (state.isEmptyState) {
            Text(
                text = stringResource(R.string.empty_state),
                modifier = Modifier.fillMaxWidth().padding(32.dp),
                color = MaterialTheme.colorScheme.textMuted,
            )
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            items(state.apps, key = { it.id }) { item ->
                AppRow(
                    item = item,
                    downloadState = viewModel.downloadStates[item.id] ?: DownloadState.Idle,
                    onDownloadClick = { viewModel.onDownloadClick(item) },
                    onRowClick = { onOpenAppDetails(item) },
                )
            }
        }
    }
}

/** Update notifications, newest first, each with its own clear action. */
@Composable
private fun NotificationsPanel(
    items: List<NotificationItem>,
    onClear: (String) -> Unit,
    onClearAll: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.notifications_title),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
            )
            if (items.isNotEmpty()) {
                Text(
                    stringResource(R.string.notifications_clear_all),
                    modifier = Modifier.clickable(onClick = onClearAll),
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
        if (items.isEmpty()) {
            Text(stringResource(R.string.notifications_empty), color = MaterialTheme.colorScheme.textMuted)
        }
        items.forEach { item ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "${item.appName}: v${item.previousVersion} → v${item.newVersion}",
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    Text(item.getRelativeTime(), color = MaterialTheme.colorScheme.textMuted, fontSize = 12.sp)
                }
                Text(
                    "Limpar",
                    modifier = Modifier.clickable { onClear(item.id) }.padding(8.dp),
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}
