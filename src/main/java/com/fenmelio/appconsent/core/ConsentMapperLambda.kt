/*
 * Each invoke delegates to CoreInjector.provideConsentMapper, so callers receive whatever
 * ConsentMapper the injector supplies.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.model.mapper.ConsentMapper

internal class ConsentMapperLambda(private val coreInjector: CoreInjector) : () -> ConsentMapper {
    override fun invoke(): ConsentMapper {
        return coreInjector.provideConsentMapper()
    }
}
