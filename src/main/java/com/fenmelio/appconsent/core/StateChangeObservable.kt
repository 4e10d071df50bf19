/*
 * Property delegate that reacts when the held State is set to a different value. It first notifies
 * location listeners about whether geolocation is allowed, then tells every notice listener that
 * consent was given. Setting a value equal to the current State triggers nothing.
 */
package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.listener.AppConsentLocationListener
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.model.reducer.State
import com.fenmelio.appconsent.core.util.specialFeatureGeolocationAllowed
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class StateChangeObservable(
  private val initialValue: State,
  value: State,
  private val common: AppConsentCommon,
) : ObservableProperty<State>(value) {

  override fun afterChange(property: KProperty<*>, oldValue: State, newValue: State) {
    if (oldValue != newValue) {
      val consentables = common.mConsentableMapper.mapFrom(newValue)
      val hasGeoConsentable = consentables.count { it.isGeolocation } > 0
      // Location listeners are called only when a mapped consentable concerns geolocation or the
      // geolocation special feature is allowed; each listener receives true if either source
      // allows it.
      if (hasGeoConsentable || newValue.specialFeatureGeolocationAllowed()) {
        common.mLocationListeners.forEach { listener: AppConsentLocationListener ->
          listener.onResult(
            common.locationAllowed(consentables.filter { it.isGeolocation }) || newValue.specialFeatureGeolocationAllowed()
          )
        }
      }
      common.mNoticeListeners.forEach(AppConsentNoticeListener::onConsentGiven)
    }
  }
}
