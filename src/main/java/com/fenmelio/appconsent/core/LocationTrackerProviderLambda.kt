/*
 * Each invoke asks CoreInjector.provideLocationTrackerProvider, so callers get whatever
 * LocationTrackerProvider the injector returns at that moment.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.provider.LocationTrackerProvider

internal class LocationTrackerProviderLambda(private val coreInjector: CoreInjector) : () -> LocationTrackerProvider {
    override fun invoke(): LocationTrackerProvider {
        return coreInjector.provideLocationTrackerProvider()
    }
}
