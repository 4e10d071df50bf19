/*
 * Each invoke delegates to CoreInjector.provideVendorMapper, so callers receive whatever
 * VendorMapper the injector supplies.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.model.mapper.VendorMapper

internal class VendorMapperLambda(private val coreInjector: CoreInjector) : () -> VendorMapper {
    override fun invoke(): VendorMapper {
        return coreInjector.provideVendorMapper()
    }
}
