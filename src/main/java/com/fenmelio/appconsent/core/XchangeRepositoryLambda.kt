/*
 * Each invoke delegates to CoreInjector.provideXchangeRepository, so callers receive whatever
 * XchangeRepository the injector supplies then.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.repository.XchangeRepository

internal class XchangeRepositoryLambda(private val coreInjector: CoreInjector) : () -> XchangeRepository {
    override fun invoke(): XchangeRepository {
        return coreInjector.provideXchangeRepository()
    }
}
