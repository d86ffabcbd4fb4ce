/*
 * Renders DownloadButton once for each DownloadState shown here, as Android Studio previews, each
 * with a do-nothing click handler and a fixed size. The functions share no state and do not depend
 * on each other, so the tooling can render each one alone.
 */
package com.zendazo.personal.download

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Preview(name = "Idle", showBackground = true, widthDp = 360)
@Composable
fun PreviewIdle() {
    DownloadButton(state = DownloadState.Idle, onClick = {}, modifier = Modifier.size(width = 120.dp, height = 48.dp))
}

@Preview(name = "Preparing", showBackground = true, widthDp = 360)
@Composable
fun PreviewPreparing() {
    DownloadButton(state = DownloadState.Preparing, onClick = {}, modifier = Modifier.size(width = 140.dp, height = 48.dp))
}

@Preview(name = "Downloading", showBackground = true, widthDp = 360)
@Composable
fun PreviewDownloading() {
    // Downloading takes constructor values, so this preview passes fixed sample numbers and always
    // renders the same frame.
    DownloadButton(
        state = DownloadState.Downloading(0.37f, 13_421_772L, 37_329_305L, 6_710_886L),
        onClick = {},
        modifier = Modifier.size(width = 260.dp, height = 48.dp)
    )
}

@Preview(name = "Installing", showBackground = true, widthDp = 360)
@Composable
fun PreviewInstalling() {
    DownloadButton(state = DownloadState.Installing, onClick = {}, modifier = Modifier.size(width = 180.dp, height = 48.dp))
}

@Preview(name = "Completed", showBackground = true, widthDp = 360)
@Composable
fun PreviewCompleted() {
    DownloadButton(state = DownloadState.Completed, onClick = {}, modifier = Modifier.size(width = 160.dp, height = 48.dp))
}

@Preview(name = "Ready", showBackground = true, widthDp = 360)
@Composable
fun PreviewReady() {
    DownloadButton(state = DownloadState.Ready, onClick = {}, modifier = Modifier.size(width = 120.dp, height = 48.dp))
}

/**
 * Padding comes before size in the chain, so the 48 dp sits outside the 220 by 64 box, giving 316
 * by 160 dp, which fits the 640 dp preview width; isFocused is passed directly as true.
 */
@Preview(name = "TV Focused - Idle", showBackground = true, widthDp = 640)
@Composable
fun PreviewTvFocused() {
    // Reuse DownloadButton for TV-style rendering
    DownloadButton(
        state = DownloadState.Idle,
        onClick = {},
        modifier = Modifier.padding(48.dp).size(width = 220.dp, height = 64.dp),
        isFocused = true
    )
}
