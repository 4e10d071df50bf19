/*
 * Each invoke delegates to CoreInjector.provideConsentRepository, so callers receive whatever
 * ConsentRepository the injector supplies then.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.repository.ConsentRepository

internal class ConsentRepositoryLambda(private val coreInjector: CoreInjector) : () -> ConsentRepository {
    override fun invoke(): ConsentRepository {
        return coreInjector.provideConsentRepository()
    }
}
