/*
 * Collects flows on the main thread, so callbacks may touch views: every resumed step is posted to
 * the main looper's handler.
 */
package com.fenmelio.appconsent.ui.util

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import java.util.concurrent.Executor

private val mainDispatcher = Handler(Looper.getMainLooper()).let { handler -> Executor { handler.post(it) }.asCoroutineDispatcher() }

/**
 * Collects on the main thread: each value to onEach, a failure to onError.
 */
internal fun <T> Flow<T>.collectOnMain(onError: (Throwable) -> Unit = {}, onEach: (T) -> Unit) {
    // catch sits before collect, so it handles failures of the flow itself; an exception thrown
    // inside onEach does not reach onError.
    CoroutineScope(mainDispatcher).launch {
        catch { onError(it) }.collect { onEach(it) }
    }
}
