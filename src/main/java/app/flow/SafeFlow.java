package app.flow;

import dc.t_2;

import hc.d_2;

import ic.b_2;

import app.functions.p_2;

final class SafeFlow<T> extends BaseFlow<T> {
    private final p_2<FlowCollector<? super T>, d_2<? super t_2>, Object> block;

    public SafeFlow(p_2<? super FlowCollector<? super T>, ? super d_2<? super t_2>, ? extends Object> block) {
        // The double cast drops the wildcards. doCollect is the only caller.
        this.block = (p_2<FlowCollector<? super T>, d_2<? super t_2>, Object>) (p_2) block;
    }

    @Override
    public Object doCollect(FlowCollector<? super T> collector, d_2<? super t_2> continuation) {
        Object result = block.r(collector, continuation);
        // If block returns the same object as b_2.c(), that object is passed back unchanged. Any
        // other result becomes t_2.a.
        return result == b_2.c() ? result : t_2.a;
    }
}
