/*
 * Supplies a StateDao on demand by calling CoreInjector.provideStateDao on every invoke.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.dao.StateDao
import com.fenmelio.appconsent.core.di.CoreInjector

internal class StateDaoLambda(private val coreInjector: CoreInjector) : () -> StateDao {
    override fun invoke(): StateDao {
        return coreInjector.provideStateDao()
    }
}
