package app.flow

/**
 * Performs asynchronous processing for each emission in the original flow,
 * that is additionally emitted further downstream.
 */
fun <T> Flow<T>.onEach(action: suspend (T) -> Unit): Flow<T> = object : Flow<T> {
    // Nothing runs until collected; each collection re-collects the upstream.
    override suspend fun collect(collector: FlowCollector<T>) = this@onEach.collect(
        OnEachCollector(collector, action)
    )
}
