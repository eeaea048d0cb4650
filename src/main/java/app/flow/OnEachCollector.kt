/*
 * Collector wrapper that runs a suspend action on each value before forwarding that value
 * downstream.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

class OnEachCollector<T>(
    private val collector: FlowCollector<T>,
    private val action: suspend (T) -> Unit
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        action(value)
        collector.emit(value)
    }
}
