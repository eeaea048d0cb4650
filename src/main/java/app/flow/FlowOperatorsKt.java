/*
 * Each static method passes its arguments unchanged to one helper and returns that helper's
 * result. transform goes to FlowTransforms.onEach, collect to FlowCollection.awaitCompletion,
 * launchIn to FlowCollection.launchCollection, and flow to FlowBuildersKt.flow. The Flow and
 * FlowCollector types used here are the kotlinx.coroutines ones, not the app.flow interfaces in
 * this package.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Entry points for building, transforming and collecting flows.
 */
public final class FlowOperatorsKt {
    public static final <T> Flow<T> transform(Flow<? extends T> flow,
            Function2<? super T, ? super Continuation<? super Unit>, ? extends Object> action) {

        return FlowTransforms.onEach(flow, action);
    }

    public static final Object collect(Flow<?> flow, Continuation<? super Unit> continuation) {

        return FlowCollection.awaitCompletion(flow, continuation);
    }

    public static final <T> Job launchIn(Flow<? extends T> flow, CoroutineScope scope) {

        return FlowCollection.launchCollection(flow, scope);
    }

    public static final <T> Flow<T> flow(
            Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {

        return FlowBuildersKt.flow(block);
    }
}
