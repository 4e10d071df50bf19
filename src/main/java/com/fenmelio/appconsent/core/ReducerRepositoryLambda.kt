/*
 * Each invoke delegates to CoreInjector.provideReducerRepository, so callers receive whatever
 * ReducerRepository the injector supplies then.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.repository.ReducerRepository

internal class ReducerRepositoryLambda(private val coreInjector: CoreInjector) : () -> ReducerRepository {
    override fun invoke(): ReducerRepository {
        return coreInjector.provideReducerRepository()
    }
}
