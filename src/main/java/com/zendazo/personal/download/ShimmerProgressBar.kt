package com.zendazo.personal.download

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.clipRect

/**
 * Barra de progresso com shimmer (brilho que passa) através da parte preenchida.
 * O brilho só aparece na área preenchida em azul.
 */
@Composable
fun ShimmerProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
) {
    val transition = rememberInfiniteTransition(label = "shimmer")
    // The center sweeps from -w to w, so for roughly the first half of each 1200 ms cycle the band
    // is off to the left and the shine pauses.
    val shimmerX by transition.animateFloat(
        initialValue  = -1f,
        targetValue   = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "shimmerOffset",
    )

    Canvas(modifier = modifier.fillMaxSize()) {
        val w       = size.width
        val h       = size.height
        // Clamping keeps out-of-range progress from drawing a negative fill or spilling past the
        // track.
        val fillW   = (w * progress.coerceIn(0f, 1f))

        // Trilho inteiro branco translúcido
        drawRect(color = DownloadButtonPalette.White.copy(alpha = 0.12f), size = size)

        // At zero progress the clip and both fills are skipped, leaving only the track.
        if (fillW > 0f) {
            // Clip para que o shimmer NÃO apareça fora do preenchimento
            clipRect(left = 0f, top = 0f, right = fillW, bottom = h) {
                // Azul sólido no preenchimento
                drawRect(
                    color = DownloadButtonPalette.Blue,
                    size  = Size(fillW, h),
                )
                // Shimmer: faixa de luz que passa da esquerda para a direita em loop
                val shimmerCenter = shimmerX * w
                // The gradient spans 0.35·w in total, ±0.175·w around the center; at w = 300 that
                // is a 105 px band.
                val shimmerWidth  = w * 0.35f
                // Both gradient ends are transparent and the colors hold past start and end, so
                // this full-width rect only lights the band.
                drawRect(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            DownloadButtonPalette.ShimmerHighlight.copy(alpha = 0f),
                            DownloadButtonPalette.ShimmerHighlight,
                            DownloadButtonPalette.ShimmerHighlight.copy(alpha = 0f),
                        ),
                        start = Offset(shimmerCenter - shimmerWidth / 2, 0f),
                        end   = Offset(shimmerCenter + shimmerWidth / 2, 0f),
                    ),
                    size = Size(fillW, h),
                )
            }
        }
    }
}
