/*
 * Shows one app's detail page and lets the user download, open or uninstall it, while every action
 * and the download state are passed in by the caller. A single nullable index state drives the
 * screenshot preview. A ScreenshotThumbnail sets that index when a thumbnail is clicked.
 * ClearScreenshotSelection sets it back to null, and it is triggered by the back key, the dimmed
 * background and "Fechar". The full-screen overlay is drawn only while the index is non-null, and
 * it reads the URL for that index through ScreenshotUrl.
 */
package com.zendazo.personal.presentation.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.zendazo.personal.AppItem
import com.zendazo.personal.R
import com.zendazo.personal.download.DownloadButton
import com.zendazo.personal.download.DownloadState
import com.zendazo.personal.download.formatMegabytes
import com.zendazo.personal.presentation.theme.SpaceGroteskFontFamily
import com.zendazo.personal.presentation.theme.textMuted

/**
 * The detail screen: icon, name, version and size, the download button, open/uninstall actions
 * for an installed app, the description and the screenshots; a tapped screenshot opens large.
 */
@Composable
fun AppDetailComposable(
    app: AppItem,
    downloadState: DownloadState,
    onBack: () -> Unit,
    onDownloadClick: () -> Unit,
    onOpenClick: () -> Unit,
    onUninstallClick: () -> Unit,
    errorFlashTrigger: Int = 0,
    isDownloadButtonFocused: Boolean = false,
    onDownloadButtonFocusChanged: (Boolean) -> Unit = {},
) {
    // Null means no enlarged screenshot is showing, and an Int is the index into app.screenshots
    // of the one being shown.
    val selectedScreenshotIndex = remember { mutableStateOf<Int?>(null) }
    // Remembered without keys, so the back handler and both overlay click targets share one
    // instance across recompositions.
    val clearSelection = remember { ClearScreenshotSelection(selectedScreenshotIndex) }
    // Keyed on app, so a different app builds a thumbnail renderer that reads the new screenshot
    // list, while still writing to the same selection state.
    val screenshotItem = remember(app) { ScreenshotThumbnail(app, selectedScreenshotIndex) }
    // This handler is enabled only while a screenshot is selected, so the first back press closes
    // the preview instead of leaving the screen; with no selection, back falls through to whatever
    // handles it outside.
    BackHandler(enabled = selectedScreenshotIndex.value != null, onBack = clearSelection)

    // Inside the Box the overlay is declared after the Column, so it draws above the scrolling
    // content and takes the taps that would otherwise reach it.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // This only calls onBack; the activity test expects the activity to be finishing after
            // this tap.
            Text(
                "← Voltar",
                modifier = Modifier.clickable(onClick = onBack),
                color = MaterialTheme.colorScheme.onBackground,
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                AsyncImage(
                    model = app.iconUrl,
                    contentDescription = stringResource(R.string.app_icon),
                    modifier = Modifier.size(88.dp).clip(RoundedCornerShape(20.dp)),
                    placeholder = painterResource(R.drawable.ic_launcher),
                    error = painterResource(R.drawable.ic_launcher),
                    contentScale = ContentScale.Fit,
                )
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(
                        app.name,
                        color = MaterialTheme.colorScheme.onBackground,
                        fontFamily = SpaceGroteskFontFamily,
                        fontWeight = FontWeight.Bold,
                        fontSize = 24.sp,
                    )
                    // A no-op clickable still turns the text into a clickable, focusable node, and
                    // activating it does nothing.
                    Text(
                        "v${app.version}",
                        modifier = Modifier.clickable(onClick = NoOpClick),
                        color = MaterialTheme.colorScheme.textMuted,
                    )
                    // The size is hidden when it is zero or negative; the test app's 300_274 bytes
                    // are expected to read "0,3 MB".
                    if (app.sizeBytes > 0) {
                        Text(
                            formatMegabytes(app.sizeBytes),
                            modifier = Modifier.clickable(onClick = NoOpClick),
                            color = MaterialTheme.colorScheme.textMuted,
                        )
                    }
                }
            }
            // Focus is reported upward and comes back as isDownloadButtonFocused, so the caller
            // owns the focus flag that the button draws.
            DownloadButton(
                state = downloadState,
                onClick = onDownloadClick,
                modifier = Modifier.fillMaxWidth().height(56.dp).onFocusChanged { onDownloadButtonFocusChanged(it.isFocused) },
                isFocused = isDownloadButtonFocused,
                errorFlashTrigger = errorFlashTrigger,
            )
            // The extra actions appear only for Ready or UpdateAvailable. "Desinstalar" appears in
            // both states, but this "Abrir" link appears only when an update is available.
            if (downloadState is DownloadState.Ready || downloadState is DownloadState.UpdateAvailable) {
                Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                    if (downloadState is DownloadState.UpdateAvailable) {
                        Text("Abrir", Modifier.clickable(onClick = onOpenClick), color = MaterialTheme.colorScheme.primary)
                    }
                    Text("Desinstalar", Modifier.clickable(onClick = onUninstallClick), color = MaterialTheme.colorScheme.error)
                }
            }
            Text(
                app.description,
                modifier = Modifier.clickable(onClick = NoOpClick),
                color = MaterialTheme.colorScheme.onBackground,
            )
            // With an empty list the whole row is skipped, and no "Screenshot 1" node exists at
            // all.
            if (app.screenshots.isNotEmpty()) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // items(size) passes each index from 0 until size, so the list lookup inside
                    // the thumbnail stays in range; with(...) puts the LazyItemScope extension
                    // operator in scope for the call.
                    items(app.screenshots.size) { index -> with(screenshotItem) { invoke(index) } }
                }
            }
        }
        // A tap on the dimmed background clears the selection and closes the preview.
        selectedScreenshotIndex.value?.let { index ->
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.92f)).clickable(onClick = clearSelection),
                contentAlignment = Alignment.Center,
            ) {
                // The image's no-op clickable consumes taps on the picture itself, so only taps
                // outside it reach the background's close handler.
                AsyncImage(
                    model = ScreenshotUrl(app)(index),
                    contentDescription = "Screenshot ${index + 1} ampliada",
                    modifier = Modifier.fillMaxWidth().padding(16.dp).clickable(onClick = NoOpClick),
                    contentScale = ContentScale.Fit,
                )
                // Because clickable comes before padding, the 20.dp padding is also part of the
                // tap area of "Fechar".
                Text(
                    "Fechar",
                    modifier = Modifier.align(Alignment.TopEnd).clickable(onClick = clearSelection).padding(20.dp),
                    color = Color.White,
                )
            }
        }
    }
}
