/*
 * Wraps each collector of a subclass's flow in a SafeCollector bound to the caller's coroutine
 * context, then runs collectSafely with it.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.flow

import app.flow.internal.SafeCollector
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

abstract class BaseFlow<T> : Flow<T> {

    final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            collectSafely(safeCollector)
        } finally {
            // In a finally block, so releaseIntercepted runs whether collectSafely returns or
            // throws.
            safeCollector.releaseIntercepted()
        }
    }

    /**
     * Subclasses emit only through the wrapped collector passed here, because collect is final.
     */
    abstract suspend fun collectSafely(collector: FlowCollector<T>)
}
