/*
 * Runs combineTransform over the given flows, so nothing is emitted until every flow has a value,
 * and each later emission rebuilds the state.
 */
package com.zendazo.personal.presentation.mainlist

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

class MainViewModelCombinedFlow(
    private val flows: Array<Flow<Any?>>,
    private val model: MainViewModel,
) : Flow<MainUiState> {
    override suspend fun collect(collector: FlowCollector<MainUiState>) {
        combineTransform<Any?, MainUiState>(*flows) { values ->
            emitCombinedState(values, model)
        }.collect(collector)
    }
}
