/*
 * Keeps collected locations and two tracking settings in the app's shared preferences, with the
 * location list stored as one JSON array under a single key. Every read of locations decodes the
 * whole array, and insertLocation builds on that getter by decoding, appending and re-encoding.
 * The permission helpers only report the current coarse-location grant.
 */
package com.fenmelio.appconsent.core.provider

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.fenmelio.appconsent.core.model.api.Location
import com.fenmelio.appconsent.core.util.ContextCore
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class LocationTrackerProvider(
    private val contextCore: ContextCore,
    private val json: Json,
) {

    companion object {
        const val TAG_TRUNCATE_LOCATION_WORK = "TAG_TRUNCATE_LOCATION_WORK"
    }

    /**
     * Only coarse location is checked, so a fine-only grant is not consulted here.
     */
    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(contextCore.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The callback runs synchronously with the current grant state; nothing is requested from the
     * user.
     */
    fun requestLocationPermission(callback: (Boolean) -> Unit) { callback(hasLocationPermission()) }

    val locations: List<Location>
        get() {
            // A missing key falls back to "[]", so this yields an empty list before the first
            // insert.
            return json.decodeFromString(ListSerializer(Location.serializer()), contextCore.preferences.getString("locations", "[]")!!)
        }

    var shareLocationInterval: Long
        get() {
            return contextCore.preferences.getLong("share_location_interval", 15L)
        }
        set(interval) { contextCore.preferences.edit().putLong("share_location_interval", interval).apply() }

    var isTrackingGeolocation: Boolean
        get() {
            return contextCore.preferences.getBoolean("tracking_geolocation", false)
        }
        set(isTracking) { contextCore.preferences.edit().putBoolean("tracking_geolocation", isTracking).apply() }

    fun startGeolocationWorker(interval: Long) {}
    fun stopGeolocationWorker() {}
    /**
     * Only the location list is removed; the interval and tracking flag keep their values.
     */
    fun clearAll() { contextCore.preferences.edit().remove("locations").apply() }
    /**
     * Each call appends one entry, keeping duplicates, and rewrites the whole array.
     */
    fun insertLocation(location: Location) {
        contextCore.preferences.edit().putString("locations", json.encodeToString(ListSerializer(Location.serializer()), locations + location)).apply()
    }
}
