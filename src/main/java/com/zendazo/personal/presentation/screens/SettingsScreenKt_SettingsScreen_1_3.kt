package com.zendazo.personal.presentation.screens

// Ação vazia da tela de configurações.
internal object SettingsScreenKt_SettingsScreen_1_3 : () -> Unit {
    /**
     * Shared no-op callback; invoking it never has any effect.
     */
    override fun invoke() {
    }
}
