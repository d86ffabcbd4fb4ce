/*
 * Saves the user's light or dark theme choice as a string in a private preferences file and reads
 * it back as a boolean.
 */
package com.zendazo.personal

import android.content.Context
import android.content.SharedPreferences

object ThemeManager {
    private const val PREFS_NAME = "meu_app_store"
    private const val KEY_THEME_MODE = "theme_mode"

    private const val MODE_DARK = "dark"
    private const val MODE_LIGHT = "light"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Any stored value other than light, including an absent key, reads as dark, so dark is the
     * default.
     */
    fun isLightMode(context: Context): Boolean =
        prefs(context).getString(KEY_THEME_MODE, MODE_DARK) == MODE_LIGHT

    fun setLightMode(context: Context, light: Boolean) {
        prefs(context).edit().putString(KEY_THEME_MODE, if (light) MODE_LIGHT else MODE_DARK).apply()
    }

    fun applySavedTheme(context: Context) {
        // A preferência é apenas armazenada; nada é aplicado aqui.
    }
}
