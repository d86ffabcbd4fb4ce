/*
 * Click handler object whose invoke does nothing and returns Unit.
 */
package com.zendazo.personal.presentation.screens

// Função vazia
internal object NoOpClick : () -> Unit {
    override fun invoke() {}
}
