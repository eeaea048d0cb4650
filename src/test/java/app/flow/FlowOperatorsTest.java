/*
 * Checks three behaviours of the flow helpers in FlowOperatorsKt. A flow's block runs again on
 * each collection. A transform stage sees every emitted value. A failing action ends the
 * collection early. The shared `seen` list records what the transform saw across both collections
 * and the failing one.
 */
package app.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.Flow;

public class FlowOperatorsTest {

    /**
     * Runs the flow to completion inside runBlocking, so the test thread waits for every emission,
     * and anything the flow throws is rethrown here.
     */
    private static void collect(Flow<?> flow) throws InterruptedException {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> FlowOperatorsKt.collect(flow, continuation));
    }

    @Test
    public void flowRunsItsBlockForEachCollectionAndOnEachSeesEveryValue() throws Exception {
        List<Integer> seen = new ArrayList<>();
        Flow<Integer> numbers = FlowOperatorsKt.flow((collector, continuation) -> {
            for (int i = 1; i <= 3; i++) {
                collector.emit(i, continuation);
            }
            return Unit.INSTANCE;
        });
        Flow<Integer> watched = FlowOperatorsKt.transform(numbers, (value, continuation) -> {
            seen.add(value);
            return Unit.INSTANCE;
        });
        // Building the chain only wires the stages, so nothing has been seen before the first
        // collection.
        assertTrue(seen.isEmpty());

        collect(watched);
        assertEquals(Arrays.asList(1, 2, 3), seen);

        // The Unconfined dispatcher starts collection on the calling thread, so the whole flow has
        // run and the job is complete by the time launchIn returns.
        Job job = FlowOperatorsKt.launchIn(watched, CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined()));
        assertTrue(job.isCompleted());
        assertEquals(Arrays.asList(1, 2, 3, 1, 2, 3), seen);

        // An action that throws stops the flow: the block emits nothing after it.
        Flow<Integer> failing = FlowOperatorsKt.transform(watched, (value, continuation) -> {
            if (value == 2) throw new IllegalStateException("refused");
            return Unit.INSTANCE;
        });
        seen.clear();
        assertEquals("refused", assertThrows(IllegalStateException.class, () -> collect(failing)).getMessage());
        // The 2 is recorded by the inner transform before the outer action throws on it, so the
        // list holds 1 and 2 but not 3.
        assertEquals(Arrays.asList(1, 2), seen);
    }
}
