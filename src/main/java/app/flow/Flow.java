package app.flow;

import dc.t_2;

import hc.d_2;

/**
 * Source of values that are pushed to the given collector when collect is called.
 */
public interface Flow<T> {
    Object collect(FlowCollector<? super T> collector, d_2<? super t_2> continuation);
}
