/*
 * Renders an app-store style pill button whose text, colors, progress fill and clickability all
 * follow the given DownloadState. A remember block keyed on state maps each state to a
 * PillStateVisuals value, which is destructured into locals that a Box modifier chain and a
 * centered Text then use. The focus glow is on when the caller forces it through
 * isFocusedExternally or when the Box itself reports focus. Clicks reach onClick only in the
 * states that set clickable to true: Idle, UpdateAvailable and Ready.
 */
package com.zendazo.personal.presentation.mainlist

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zendazo.personal.download.DownloadState
import com.zendazo.personal.download.tvFocusGlow
import com.zendazo.personal.presentation.theme.LinkaHubColors

/**
 * Botão-pílula estilo loja de apps. Estados exibidos:
 * - Baixar (azul)        — quando `Idle`
 * - Atualizar (azul)     — quando `UpdateAvailable`
 * - 0 / 100% (azul-bg)   — quando `Preparing`/`Downloading` (background preenchendo da esquerda)
 * - Instalando… (verde)  — quando `Completed` ou `Installing`
 * - Abrir (verde)        — quando `Ready`
 */
@Composable
fun StorePillButton(
    state: DownloadState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    /**
     * Quando `true`, o brilho de foco fica ligado independentemente do foco do próprio botão.
     * Caso contrário o botão acompanha o próprio estado via `onFocusChanged`.
     */
    isFocusedExternally: Boolean = false,
) {
    val blue = LinkaHubColors.BlueAccent
    val green = LinkaHubColors.GreenAccent
    val greenDark = LinkaHubColors.GreenAccentDark
    val onPrimary = Color.White

    // The mapping is recomputed only when state changes. The destructuring relies on the data
    // class componentN functions, so these seven names must stay in the same order as the
    // PillStateVisuals constructor parameters, or values would land in the wrong variables.
    val (label, contentColor, solidBackground, borderColor, progressFraction, clickable, focusColor) = remember(state) {
        var label: String
        var contentColor: Color
        var solidBackground: Color
        var borderColor: Color
        // Only progressFraction gets an initial value, so each when branch must assign the other
        // six vars before they are read at the end of the block. Idle, UpdateAvailable, Completed,
        // Installing and Ready keep -1 and draw no bar.
        var progressFraction: Float = -1f // -1 = sem barra
        var clickable: Boolean
        var focusColor: Color

        when (state) {
            is DownloadState.Idle -> {
                label = "Baixar"
                contentColor = onPrimary
                solidBackground = blue
                borderColor = Color.Transparent
                clickable = true
                focusColor = blue
            }
            // Update disponível: mesmo pill azul do "Baixar", só troca o label pra "Atualizar".
            is DownloadState.UpdateAvailable -> {
                label = "Atualizar"
                contentColor = onPrimary
                solidBackground = blue
                borderColor = Color.Transparent
                clickable = true
                focusColor = blue
            }
            is DownloadState.Preparing -> {
                label = "0%"
                contentColor = onPrimary
                // Transparent here lets the track and fill drawn by drawBehind act as the whole
                // pill background.
                solidBackground = Color.Transparent
                borderColor = Color.Transparent
                progressFraction = 0f
                clickable = false
                focusColor = blue
            }
            is DownloadState.Downloading -> {
                // Progress is clamped before scaling and then truncated, so 0.456 gives 45%, 0.999
                // gives 99%, and an out-of-range 1.3 shows 100%.
                val pct = (state.progress.coerceIn(0f, 1f) * 100).toInt()
                label = "$pct%"
                contentColor = onPrimary
                solidBackground = Color.Transparent
                borderColor = Color.Transparent
                // Clamped the same way as the label, so the fill width never goes past the pill or
                // below zero and matches the percentage shown.
                progressFraction = state.progress.coerceIn(0f, 1f)
                clickable = false
                focusColor = blue
            }
            is DownloadState.Completed, is DownloadState.Installing -> {
                // Verde escuro enquanto o instalador trabalha.
                label = "Instalando…"
                contentColor = onPrimary
                solidBackground = greenDark
                borderColor = Color.Transparent
                clickable = false
                // The focus glow stays blue while installing, and only Ready switches the glow to
                // green.
                focusColor = blue
            }
            is DownloadState.Ready -> {
                label = "Abrir"
                contentColor = onPrimary
                solidBackground = greenDark
                borderColor = Color.Transparent
                clickable = true
                focusColor = green
            }
        }

        PillStateVisuals(
            label = label,
            contentColor = contentColor,
            solidBackground = solidBackground,
            borderColor = borderColor,
            progressFraction = progressFraction,
            clickable = clickable,
            focusColor = focusColor,
        )
    }

    val pillShape = RoundedCornerShape(50)
    // Set by the onFocusChanged handler further down the chain, and kept across recompositions so
    // the glow keeps following the Box's own focus.
    var selfFocused by remember { mutableStateOf(false) }
    val isFocused = isFocusedExternally || selfFocused

    // Modifier order matters here. tvFocusGlow comes before clip, so the pill-shaped clip applies
    // to the background, progress drawing and border that follow it but not to the glow.
    Box(
        modifier = modifier
            .defaultMinSize(minWidth = 96.dp)
            .tvFocusGlow(focused = isFocused, color = focusColor, cornerRadius = 24.dp)
            .clip(pillShape)
            .background(solidBackground)
            .then(
                if (progressFraction >= 0f) {
                    // Runs only when a fraction was set, which happens in Preparing or
                    // Downloading, and draws under the Text. On a pill 200 px wide with progress
                    // 0.25, the blue fill covers the left 50 px over the faint full-width track.
                    Modifier.drawBehind {
                        // Trilho semitransparente em toda a largura e preenchimento azul proporcional ao progresso.
                        drawRect(color = blue.copy(alpha = 0.18f))
                        drawRect(
                            color = blue,
                            size = size.copy(width = size.width * progressFraction),
                        )
                    }
                } else Modifier
            )
            .then(
                if (borderColor != Color.Transparent) {
                    Modifier.border(width = 1.5.dp, color = borderColor, shape = pillShape)
                } else Modifier
            )
            .onFocusChanged { selfFocused = it.isFocused }
            .clickable(enabled = clickable, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // maxLines = 1 keeps labels such as Instalando… on a single line, while defaultMinSize
        // above keeps short labels like 0% at least 96 dp wide.
        Text(
            text = label,
            modifier = Modifier.padding(
                horizontal = 18.dp,
                vertical = 8.dp,
            ),
            color = contentColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}

/**
 * Visual values for one DownloadState, grouped so the remember block returns them together. A
 * progressFraction of -1 means no progress bar. Groups everything one pill state needs to draw;
 * private to this file.
 */
private data class PillStateVisuals(
    val label: String,
    val contentColor: Color,
    val solidBackground: Color,
    val borderColor: Color,
    val progressFraction: Float, // -1 = sem barra de progresso
    val clickable: Boolean,
    val focusColor: Color,
)
