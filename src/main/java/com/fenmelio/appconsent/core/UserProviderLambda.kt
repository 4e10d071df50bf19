/*
 * Each invoke delegates to CoreInjector.provideUserProvider, so callers receive whatever
 * UserProvider the injector supplies.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.provider.UserProvider

internal class UserProviderLambda(private val coreInjector: CoreInjector) : () -> UserProvider {
    override fun invoke(): UserProvider {
        return coreInjector.provideUserProvider()
    }
}
