package com.zendazo.personal.download

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.zendazo.personal.R

/**
 * The detail screen's animated download button. Idle, UpdateAvailable and Ready take clicks;
 * each change of [errorFlashTrigger] past 0 flashes the button red.
 */
@Composable
fun DownloadButton(
    state: DownloadState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isFocused: Boolean = false,
    errorFlashTrigger: Int = 0,
) {
    val context = LocalContext.current
    val appIcon = remember {
        ContextCompat.getDrawable(context, R.drawable.ic_launcher)!!.toBitmap(48, 48).asImageBitmap()
    }
    val errorAlpha = remember { mutableStateOf(0f) }
    LaunchedEffect(errorFlashTrigger) {
        if (errorFlashTrigger > 0) {
            val flash = Animatable(0f)
            flash.animateTo(0.85f, tween(120), block = ErrorFlashUpdate(errorAlpha))
            flash.animateTo(0f, tween(600), block = ErrorFlashUpdate(errorAlpha))
        }
    }
    val green = state is DownloadState.Ready || state is DownloadState.Completed || state is DownloadState.Installing
    val shape = RoundedCornerShape(14.dp)
    DownloadButtonTheme {
        BoxWithConstraints(
            modifier = modifier
                .tvFocusGlow(isFocused, if (green) DownloadButtonPalette.GreenGlow else DownloadButtonPalette.BlueGlow, 14.dp)
                .clip(shape)
                .background(
                    when {
                        green -> DownloadButtonPalette.Green
                        state is DownloadState.Downloading -> DownloadButtonPalette.Blue.copy(alpha = 0.35f)
                        else -> DownloadButtonPalette.IdleBackground
                    }
                )
                .then(if (state is DownloadState.Downloading) Modifier.drawBehind(ProgressFill(state.progress)) else Modifier)
                .drawWithContent {
                    drawContent()
                    drawRect(DownloadButtonPalette.ErrorRed.copy(alpha = errorAlpha.value))
                }
                .clickable(
                    enabled = state is DownloadState.Idle || state is DownloadState.UpdateAvailable || state is DownloadState.Ready,
                    onClick = onClick,
                ),
            contentAlignment = Alignment.Center,
        ) {
            DownloadBoxContent(state, appIcon)
        }
    }
}

/** The label (and, when wide, the details) that the button shows for [state]. */
@Composable
internal fun DownloadButtonContent(state: DownloadState, appIcon: ImageBitmap, isCompact: Boolean) {
    val label = when (state) {
        is DownloadState.Idle -> "Baixar"
        is DownloadState.UpdateAvailable -> "Atualizar"
        is DownloadState.Preparing -> "Preparando…"
        is DownloadState.Downloading -> "${(state.progress.coerceIn(0f, 1f) * 100).toInt()}%"
        is DownloadState.Installing -> "Instalando…"
        is DownloadState.Completed -> "Concluído"
        is DownloadState.Ready -> "Abrir"
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        if (state is DownloadState.Ready && !isCompact) {
            Image(appIcon, contentDescription = null, modifier = Modifier.size(22.dp).clip(RoundedCornerShape(6.dp)))
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(label, color = DownloadButtonPalette.White, fontWeight = FontWeight.Bold, fontSize = 15.sp)
            if (state is DownloadState.Downloading && !isCompact) {
                Text(
                    "${formatBytesProgress(state.downloadedBytes, state.totalBytes)} · ${formatSpeed(state.speedBps)}",
                    color = DownloadButtonPalette.White,
                    fontSize = 11.sp,
                )
            }
        }
    }
}
