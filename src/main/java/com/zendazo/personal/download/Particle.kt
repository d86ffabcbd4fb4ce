package com.zendazo.personal.download

/**
 * Partícula imutável: ângulo (rad), fator de distância e raio (px).
 */
private data class Particle(
    val angleRad: Float,
    val distanceFactor: Float,
    val radiusPx: Float,
)
