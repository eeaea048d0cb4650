package app.flow;

import dc.t_2;

import hc.d_2;

/**
 * Receiving side of a Flow; every delivered value passes through emit.
 */
public interface FlowCollector<T> {

    /**
     * Receives a value emitted by a flow.
     */
    Object emit(T value, d_2<? super t_2> continuation);
}
