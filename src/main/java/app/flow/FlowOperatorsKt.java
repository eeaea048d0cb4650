package app.flow;

import dc.t_2;

import hc.d_2;

import app.functions.p_2;

import zc.d0_2;
import zc.j1_2;

/**
 * Entry points for building, transforming and collecting flows.
 */
public final class FlowOperatorsKt {
    /**
     * Despite its name, this only delegates to FlowTransforms.onEach with action.
     */
    public static final <T> Flow<T> transform(Flow<? extends T> flow,
            p_2<? super T, ? super d_2<? super t_2>, ? extends Object> action) {

        return FlowTransforms.onEach(flow, action);
    }

    public static final Object collect(Flow<?> flow, d_2<? super t_2> continuation) {

        return FlowCollection.awaitCompletion(flow, continuation);
    }

    /**
     * Returns the handle from launchCollection right away, while collection runs in scope.
     */
    public static final <T> j1_2 launchIn(Flow<? extends T> flow, d0_2 scope) {

        return FlowCollection.launchCollection(flow, scope);
    }

    /**
     * Each collect of the result runs block again with that collector to emit into.
     */
    public static final <T> Flow<T> flow(
            p_2<? super FlowCollector<? super T>, ? super d_2<? super t_2>, ? extends Object> block) {

        return FlowBuildersKt.flow(block);
    }
}
