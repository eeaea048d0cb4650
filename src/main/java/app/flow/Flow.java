/*
 * Kotlin-style suspending collect; the Object result may be COROUTINE_SUSPENDED.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface Flow<T> {
    Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> continuation);
}
