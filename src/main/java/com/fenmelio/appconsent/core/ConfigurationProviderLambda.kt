/*
 * Each invoke asks CoreInjector.provideConfigurationProvider, so callers get whatever
 * ConfigurationProvider the injector returns at that moment.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.provider.ConfigurationProvider

internal class ConfigurationProviderLambda(private val coreInjector: CoreInjector) : () -> ConfigurationProvider {
    override fun invoke(): ConfigurationProvider {
        return coreInjector.provideConfigurationProvider()
    }
}
