/*
 * Wraps a collector in kotlinx.coroutines' SafeCollector, built for the given collect context, and
 * forwards to it. emit goes straight through. releaseIntercepted hands cleanup through to the
 * wrapped collector, for the caller to invoke once collection ends.
 */
package app.flow.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * The collector BaseFlow hands to collectSafely: kotlinx.coroutines' own SafeCollector (emissions
 * only from the collecting coroutine's context, exceptions kept transparent). That class is
 * internal to kotlinx.coroutines, so Kotlin code cannot name it; this Java class passes through to it.
 */
public final class SafeCollector<T> implements FlowCollector<T> {
    private final kotlinx.coroutines.flow.internal.SafeCollector<T> collector;

    public SafeCollector(FlowCollector<? super T> collector, CoroutineContext collectContext) {
        this.collector = new kotlinx.coroutines.flow.internal.SafeCollector<>(collector, collectContext);
    }

    @Override
    public Object emit(T value, Continuation<? super Unit> continuation) {
        // Returns under the continuation-passing convention: either a result or the suspension
        // marker, which must be passed back up unchanged.
        return collector.emit(value, continuation);
    }

    public void releaseIntercepted() {
        collector.releaseIntercepted();
    }
}
