package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Receiving side of a Flow; every delivered value passes through emit.
 */
public interface FlowCollector<T> {

    /**
     * Receives a value emitted by a flow.
     */
    Object emit(T value, Continuation<? super Unit> continuation);
}
