/*
 * Each invoke delegates to CoreInjector.provideConsentableMapper, so callers receive whatever
 * ConsentableMapper the injector supplies then.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.model.mapper.ConsentableMapper

internal class ConsentableMapperLambda(private val coreInjector: CoreInjector) : () -> ConsentableMapper {
    override fun invoke(): ConsentableMapper {
        return coreInjector.provideConsentableMapper()
    }
}
