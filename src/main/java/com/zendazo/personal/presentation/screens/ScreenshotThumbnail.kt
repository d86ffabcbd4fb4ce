/*
 * Renders one screenshot thumbnail in a lazy list item by looking up the URL at the given index in
 * the app's screenshot list. The image is cropped into a fixed 260x150 rounded card, and a click
 * writes that index into the shared selected-index state.
 */
package com.zendazo.personal.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.zendazo.personal.AppItem
import com.zendazo.personal.download.tvFocusGlow
import com.zendazo.personal.presentation.theme.LinkaHubColors

// LazyItemScope.(Int) — conteúdo de cada miniatura de screenshot
internal class ScreenshotThumbnail(
    private val app: AppItem,
    private val selectedScreenshotIndex: MutableState<Int?>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must be a valid position in app.screenshots.
        val shotUrl = app.screenshots[index]
        // Per-item focus flag that survives recomposition and feeds the glow.
        val isShotFocused = remember { mutableStateOf(false) }

        // Keyed on index so a reused slot never selects a stale index.
        val onClick = remember(index) {
            { selectedScreenshotIndex.value = index }
        }

        // Clip comes before background, so the dark fill takes the 14dp rounded shape.
        Box(
            modifier = Modifier
                .width(260.dp)
                .height(150.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(LinkaHubColors.CardDark)
                .onFocusChanged { focusState -> isShotFocused.value = focusState.isFocused }
                .tvFocusGlow(isShotFocused.value, LinkaHubColors.CyanAccent, 14.dp, 3.5.dp)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // The description is 1-based, so index 0 gives "Screenshot 1".
            AsyncImage(
                model = shotUrl,
                contentDescription = "Screenshot ${index + 1}",
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(14.dp))
            )
        }
    }
}
