/*
 * Steps of the start job, each typed to fit a flatMapConcat chain that ends with catch and
 * collect. Step 2 loads the state from StateDao, not from the in-memory copy.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.model.api.proto.HelloReply
import com.fenmelio.appconsent.core.model.reducer.State
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/**
 * Step 1: ask the collector for the notice.
 */
internal fun initCoreStep1(job: InitCoreJob): suspend (Unit) -> Flow<HelloReply> = { job.common.hello() }

/**
 * Step 2: the stored state merged with the notice.
 */
internal fun initCoreStep2(job: InitCoreJob): suspend (HelloReply) -> Flow<State> = { reply ->
    flowOf(job.common.mReducerRepository.merge(job.common.mStateDao.load(), reply))
}

/**
 * Step 3: store it.
 */
internal fun initCoreStep3(job: InitCoreJob): suspend (State) -> Flow<Boolean> = { state ->
    flow { emit(job.common.mStateDao.save(state)) }
}

/**
 * When onError is null, the failure is dropped.
 */
internal fun initCoreStep4(job: InitCoreJob): suspend FlowCollector<Boolean>.(Throwable) -> Unit = { job.onError?.invoke(it) }

/**
 * onSuccess runs on each save result, even a false one.
 */
internal fun initCoreCollector(job: InitCoreJob): FlowCollector<Boolean> = FlowCollector { job.onSuccess?.invoke() }
