package app.flow;

import dc.t_2;

import hc.d_2;

import app.functions.p_2;

/**
 * Package-private; callers go through FlowOperatorsKt.flow. Every collect reruns block.
 */
final class FlowBuildersKt {
    public static final <T> Flow<T> flow(p_2<? super FlowCollector<? super T>, ? super d_2<? super t_2>, ? extends Object> block) {
        return new SafeFlow<>(block);
    }
}
