/*
 * Shows a downloads screen that sorts the given apps into two tabs by their entry in
 * downloadStates: in progress (preparing, downloading or installing) and finished (ready or
 * completed). Both lists are rebuilt from the parameters on every recomposition. Only the selected
 * tab index and each tab's focus flag are remembered state. Choosing a tab changes the index, and
 * the index picks which list is shown. An empty list shows a message; otherwise each app becomes a
 * DownloadsItem row, which receives the same state map and both callbacks unchanged.
 */
package com.zendazo.personal.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zendazo.personal.AppItem
import com.zendazo.personal.download.DownloadState
import com.zendazo.personal.download.tvFocusGlow
import com.zendazo.personal.presentation.theme.LinkaHubColors

@Composable
fun DownloadsScreen(
    apps: List<AppItem>,
    downloadStates: Map<String, DownloadState>,
    onDownloadClick: (AppItem) -> Unit,
    onAppClick: (AppItem) -> Unit
) {
    // Only 0 and 1 are ever assigned, and being remembered state, the index falls back to 0
    // whenever this composable leaves and re-enters composition.
    var selectedTab by remember { mutableStateOf(0) } // 0 = Em Andamento, 1 = Concluídos

    // An app with no entry in downloadStates gets null here, which fails every is-check, so it
    // appears in neither tab, as does any app in a state not listed in either filter.
    val activeDownloads = apps.filter { app ->
        val state = downloadStates[app.id]
        state is DownloadState.Downloading || state is DownloadState.Preparing || state is DownloadState.Installing
    }

    // Both filters keep the order of apps, so rows appear in the caller's order rather than
    // grouped by state.
    val completedApps = apps.filter { app ->
        val state = downloadStates[app.id]
        state is DownloadState.Ready || state is DownloadState.Completed
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LinkaHubColors.BgDark)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Downloads",
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // TV focusable tabs
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Tab 0: Em Andamento
            var isTab0Focused by remember { mutableStateOf(false) }
            val isTab0Selected = selectedTab == 0
            // onFocusChanged sits ahead of clickable, which supplies the focus target it reports
            // on, and clickable comes before padding so the whole padded pill responds to clicks.
            Box(
                modifier = Modifier
                    .onFocusChanged { isTab0Focused = it.isFocused }
                    .tvFocusGlow(isTab0Focused, LinkaHubColors.CyanAccent, 20.dp, 4.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(
                        when {
                            // Selection outranks focus: a tab that is both selected and focused
                            // keeps BlueAccent, and focus only changes the background of the tab
                            // that is not selected.
                            isTab0Selected -> LinkaHubColors.BlueAccent
                            isTab0Focused -> LinkaHubColors.SurfaceSecondaryDark
                            else -> LinkaHubColors.CardDark
                        }
                    )
                    .clickable { selectedTab = 0 }
                    .padding(horizontal = 16.dp, vertical = 10.dp)
            ) {
                // The count comes from the filtered list, so with one Downloading app and two apps
                // that have no state, this label reads (1) and the other tab reads (0).
                Text(
                    text = "Em andamento (${activeDownloads.size})",
                    color = if (isTab0Selected || isTab0Focused) Color.White else LinkaHubColors.TextMutedDark,
                    fontSize = 14.sp,
                    fontWeight = if (isTab0Selected || isTab0Focused) FontWeight.Bold else FontWeight.Medium
                )
            }

            // Tab 1: Concluídos
            var isTab1Focused by remember { mutableStateOf(false) }
            val isTab1Selected = selectedTab == 1
            // Same layout as tab 0, but with its own focus flag, so each tab glows only while it
            // holds focus itself.
            Box(
                modifier = Modifier
                    .onFocusChanged { isTab1Focused = it.isFocused }
                    .tvFocusGlow(isTab1Focused, LinkaHubColors.CyanAccent, 20.dp, 4.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(
                        when {
                            isTab1Selected -> LinkaHubColors.BlueAccent
                            isTab1Focused -> LinkaHubColors.SurfaceSecondaryDark
                            else -> LinkaHubColors.CardDark
                        }
                    )
                    .clickable { selectedTab = 1 }
                    .padding(horizontal = 16.dp, vertical = 10.dp)
            ) {
                Text(
                    text = "Concluídos (${completedApps.size})",
                    color = if (isTab1Selected || isTab1Focused) Color.White else LinkaHubColors.TextMutedDark,
                    fontSize = 14.sp,
                    fontWeight = if (isTab1Selected || isTab1Focused) FontWeight.Bold else FontWeight.Medium
                )
            }
        }

        // With selectedTab at 1, the finished list is shown; any other value shows the in-progress
        // list.
        val displayList = if (selectedTab == 0) activeDownloads else completedApps

        if (displayList.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    when (selectedTab) {
                        // Any index other than 0 falls to the finished-list message, matching the
                        // choice of displayList above.
                        0 -> "Nenhum download em andamento no momento."
                        else -> "Nenhum aplicativo concluído recente."
                    },
                    color = LinkaHubColors.TextMutedDark,
                    fontSize = 14.sp
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keying by id keeps each row's state attached to its app when lists change, so
                // ids must be unique within displayList or LazyColumn will reject the duplicate
                // key.
                items(displayList, key = { it.id }) { app ->
                    DownloadsItem(app, downloadStates, onDownloadClick, onAppClick)
                }
            }
        }
    }
}
