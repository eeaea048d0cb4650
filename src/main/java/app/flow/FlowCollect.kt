/*
 * Collects a flow only for its side effects, discarding each value, either suspending until it
 * completes or in a new job launched on a scope.
 */
@file:JvmName("FlowCollection")

package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

suspend fun <T> Flow<T>.awaitCompletion() = collect {}

fun <T> Flow<T>.launchCollection(scope: CoroutineScope): Job = scope.launch { awaitCompletion() }
