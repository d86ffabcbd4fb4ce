/*
 * Shows one row of the downloads list: the app's name, a status line derived from its download
 * state, and a pill button that starts the download. The state is looked up by app id in the map
 * the caller passes in. The row and the pill carry separate callbacks, one to open the app and one
 * to download it.
 */
package com.zendazo.personal.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zendazo.personal.AppItem
import com.zendazo.personal.download.DownloadState
import com.zendazo.personal.download.formatBytesProgress
import com.zendazo.personal.download.formatSpeed
import com.zendazo.personal.presentation.mainlist.StorePillButton
import com.zendazo.personal.presentation.theme.LinkaHubColors

/** One row of the downloads screen: the app, its progress and its pill action. */
@Composable
fun DownloadsItem(
    app: AppItem,
    downloadStates: Map<String, DownloadState>,
    onDownloadClick: (AppItem) -> Unit,
    onAppClick: (AppItem) -> Unit,
) {
    // An app with no entry in the map is treated as Idle, so it falls to the version-only status
    // line.
    val state = downloadStates[app.id] ?: DownloadState.Idle
    // A tap anywhere on the row outside the pill calls onAppClick.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(LinkaHubColors.CardDark)
            .clickable { onAppClick(app) }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text column all width the pill does not need, which keeps the pill
        // at the end of the row.
        Column(Modifier.weight(1f)) {
            Text(app.name, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp)
            // Installing and Completed share "Instalando…". For the test app, Ready reads
            // "Instalado · v1.2.0", while Idle, UpdateAvailable and any other state show only
            // "v1.2.0".
            Text(
                when (state) {
                    is DownloadState.Downloading ->
                        "${formatBytesProgress(state.downloadedBytes, state.totalBytes)} · ${formatSpeed(state.speedBps)}"
                    is DownloadState.Preparing -> "Preparando…"
                    is DownloadState.Installing, is DownloadState.Completed -> "Instalando…"
                    is DownloadState.Ready -> "Instalado · v${app.version}"
                    else -> "v${app.version}"
                },
                color = LinkaHubColors.TextMutedDark,
                fontSize = 12.sp,
            )
        }
        // As a nested clickable, the pill handles its own taps, so pressing it downloads and does
        // not also open the app.
        StorePillButton(state = state, onClick = { onDownloadClick(app) })
    }
}
