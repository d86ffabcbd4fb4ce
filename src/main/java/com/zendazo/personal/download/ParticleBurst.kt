package com.zendazo.personal.download

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * Jato de partículas do centro para as bordas do botão.
 * Cada partícula varia direção, distância e tamanho para um efeito orgânico.
 *
 * Cada mudança de [trigger] gera novas partículas e re-anima a explosão.
 */
@Composable
fun ParticleBurst(
    trigger: Any,
    modifier: Modifier = Modifier,
) {
    // Gera partículas com variação aleatória por trigger
    val particles = remember(trigger) {
        // Each trigger draws 14 particles: angle uniform over the full circle, distance 60–100% of
        // the reach, radius 3–6 px.
        List(14) {
            Particle(
                angleRad    = Random.nextFloat() * 2f * PI.toFloat(),
                distanceFactor = 0.6f + Random.nextFloat() * 0.4f, // varia 60–100%
                radiusPx    = 3f + Random.nextFloat() * 3f,
            )
        }
    }

    // Progresso 0→1: controla quão longe as partículas viajam e seu fade
    var animProgress by remember(trigger) { mutableStateOf(0f) }

    // Keyed on trigger, so a new trigger cancels the running burst and starts a fresh Animatable
    // from 0 over 550 ms.
    LaunchedEffect(trigger) {
        Animatable(0f).animateTo(
            targetValue = 1f,
            animationSpec = tween(550, easing = LinearOutSlowInEasing),
        ) { animProgress = value }
    }

    Canvas(modifier = modifier.fillMaxSize()) {
        // At 0 every particle would sit on the center at full alpha, so nothing is drawn before
        // the first frame.
        if (animProgress <= 0f) return@Canvas

        val center    = Offset(size.width / 2f, size.height / 2f)
        // Using the smaller side keeps the burst inside the bounds; at 200×60 px the reach is 30
        // px in every direction.
        val maxRadius = size.minDimension / 2f  // partículas vão do centro até a menor borda
        // Alpha cai linearmente de 1→0 ao longo da animação
        val alpha = (1f - animProgress).coerceIn(0f, 1f)

        particles.forEach { particle ->
            val dist = particle.distanceFactor * maxRadius * animProgress
            // With factor 0.8, reach 30 and progress 0.5, the particle sits 12 px from the center.
            val x    = center.x + cos(particle.angleRad) * dist
            val y    = center.y + sin(particle.angleRad) * dist
            // At progress 1 alpha is 0 and radius is 60% of the start, so the burst vanishes while
            // the state holds at 1 until the next trigger.
            drawCircleParticle(
                position = Offset(x, y),
                radius   = particle.radiusPx * (1f - animProgress * 0.4f), // encolhe levemente
                alpha    = alpha,
            )
        }
    }
}

private fun DrawScope.drawCircleParticle(position: Offset, radius: Float, alpha: Float) {
    drawCircle(
        color  = DownloadButtonPalette.White.copy(alpha = alpha),
        radius = radius,
        center = position,
    )
}

/**
 * Partícula imutável: ângulo (rad), fator de distância e raio (px).
 */
private data class Particle(
    val angleRad: Float,
    val distanceFactor: Float,
    val radiusPx: Float,
)
