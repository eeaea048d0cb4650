@file:JvmName("FlowTransforms")
@file:OptIn(InternalCoroutinesApi::class)

package app.flow

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Performs asynchronous processing for each emission in the original flow,
 * that is additionally emitted further downstream.
 */
fun <T> Flow<T>.onEach(action: suspend (T) -> Unit): Flow<T> = object : Flow<T> {
    // Nothing runs until collected; each collection re-collects the upstream.
    override suspend fun collect(collector: FlowCollector<T>) = this@onEach.collect(
        OnEachCollector(collector, action)
    )
}
