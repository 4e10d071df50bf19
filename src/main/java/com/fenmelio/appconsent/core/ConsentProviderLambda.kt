/*
 * Each invoke delegates to CoreInjector.provideConsentProvider, so callers receive whatever
 * ConsentProvider the injector supplies.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.provider.ConsentProvider

internal class ConsentProviderLambda(private val coreInjector: CoreInjector) : () -> ConsentProvider {
    override fun invoke(): ConsentProvider {
        return coreInjector.provideConsentProvider()
    }
}
