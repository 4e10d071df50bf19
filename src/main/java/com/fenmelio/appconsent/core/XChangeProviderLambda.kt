/*
 * Each invoke delegates to CoreInjector.provideXChangeProvider, so callers receive whatever
 * XChangeProvider the injector supplies.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.provider.XChangeProvider

internal class XChangeProviderLambda(private val coreInjector: CoreInjector) : () -> XChangeProvider {
    override fun invoke(): XChangeProvider {
        return coreInjector.provideXChangeProvider()
    }
}
