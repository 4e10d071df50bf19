package com.fenmelio.appconsent.core.provider

import com.fenmelio.appconsent.core.model.api.Location
import com.fenmelio.appconsent.core.util.ContextCore
import kotlinx.serialization.json.Json

/**
 * Constructor parameters are not declared val, so they are usable only in initializers and not in
 * member bodies.
 */
class LocationTrackerProvider(
    contextCore: ContextCore,
    json: Json,
) {

    companion object {
        /**
         * A const val is inlined into callers at compile time, so changing it requires rebuilding
         * them.
         */
        const val TAG_TRUNCATE_LOCATION_WORK = "TAG_TRUNCATE_LOCATION_WORK"
    }

    fun hasLocationPermission(): Boolean {
        TODO("not implemented")
    }

    fun requestLocationPermission(callback: (Boolean) -> Unit) {}

    val locations: List<Location>
        get() {
            TODO("not implemented")
        }

    var shareLocationInterval: Long
        get() {
            TODO("not implemented")
        }
        set(interval) {}

    var isTrackingGeolocation: Boolean
        get() {
            TODO("not implemented")
        }
        set(isTracking) {}

    fun startGeolocationWorker(interval: Long) {}
    fun stopGeolocationWorker() {}
    fun clearAll() {}
    fun insertLocation(location: Location) {}
}
