/*
 * Each invoke delegates to CoreInjector.provideThemeMapper, so callers receive whatever
 * ThemeMapper the injector supplies.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.model.mapper.ThemeMapper

internal class ThemeMapperLambda(private val coreInjector: CoreInjector) : () -> ThemeMapper {
    override fun invoke(): ThemeMapper {
        return coreInjector.provideThemeMapper()
    }
}
