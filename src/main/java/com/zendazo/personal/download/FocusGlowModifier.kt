/*
 * Detects whether the app runs on a TV-like device and draws a focus highlight for TV navigation.
 * isTvDevice checks the UI mode, then leanback or television system features, then device build
 * strings, and keeps its first computed answer in a file-level cache. tvFocusGlow adds a
 * translucent fill and a solid border only while focused.
 */
package com.zendazo.personal.download

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zendazo.personal.presentation.theme.LinkaHubColors
import java.util.Locale

/**
 * Null until the first isTvDevice call computes a result.
 */
private var cachedIsTvDevice: Boolean? = null

/**
 * Usa [UiModeManager] (modo TV real) e [android.content.pm.PackageManager] (leanback / Android TV)
 * e, como último recurso, o modelo/fabricante do aparelho, com **cache em memória** do resultado.
 */
fun isTvDevice(context: Context? = null): Boolean {
    cachedIsTvDevice?.let { return it }
    var result = false
    if (context != null) {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        if (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            result = true
        } else if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
        ) {
            result = true
        }
    }
    // Uses substring matching on lowercased build fields, so any model containing "tv" or "box"
    // counts as a TV.
    if (!result) {
        val model = Build.MODEL.lowercase(Locale.ROOT)
        val hardware = Build.HARDWARE.lowercase(Locale.ROOT)
        val brand = Build.BRAND.lowercase(Locale.ROOT)
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)
        result = model.contains("tv") ||
            model.contains("box") ||
            model.contains("atv") ||
            model.contains("mibox") ||
            model.contains("tpm") ||
            model.contains("philips") ||
            model.contains("tcl") ||
            model.contains("bravia") ||
            model.contains("fire") ||
            hardware.contains("tv") ||
            brand.contains("tv") ||
            manufacturer.contains("philips") ||
            manufacturer.contains("tcl") ||
            manufacturer.contains("sony")
    }
    // Caches even a false result from a call with no context, so later calls with a context return
    // that value and never check the system features.
    cachedIsTvDevice = result
    return result
}

fun Modifier.tvFocusGlow(
    focused: Boolean,
    color: Color = LinkaHubColors.CyanAccent,
    cornerRadius: Dp = 16.dp,
    borderWidth: Dp = 4.dp,
): Modifier = composed {
    // When unfocused, the modifier is returned unchanged. When focused, the fill uses the color at
    // 28% alpha and the border uses the full color, both with the same rounded shape.
    if (!focused) return@composed this

    this
        .background(color.copy(alpha = 0.28f), RoundedCornerShape(cornerRadius))
        .border(borderWidth, color, RoundedCornerShape(cornerRadius))
}
