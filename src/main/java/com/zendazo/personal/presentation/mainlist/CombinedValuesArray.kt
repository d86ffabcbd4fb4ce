/*
 * Function object that allocates a new null-filled array, one slot per flow, on each call.
 */
package com.zendazo.personal.presentation.mainlist

import kotlinx.coroutines.flow.Flow

class CombinedValuesArray(private val flows: Array<Flow<*>>) : () -> Array<Any?> {
    override fun invoke(): Array<Any?> {
        return arrayOfNulls<Any>(flows.size)
    }
}
