/*
 * Exposes the consent API of AppConsentCorePremium by forwarding each overridden call, unchanged,
 * to one AppConsentCommon built in the constructor from a ContextCore around the given Context,
 * the app key and the GDPR flag. The wrapper keeps no state of its own, so consents, caches and
 * listeners live wherever AppConsentCommon keeps them, and every call on one AppConsentCore sees
 * the same ones. Several reads and the save come in two forms, a Flow and a success/error callback
 * pair, both served by the common object. The readiness callback is rewrapped so callers get this
 * wrapper back rather than the internal object.
 */
package com.fenmelio.appconsent.core

import android.content.Context

import com.fenmelio.appconsent.core.listener.AppConsentLocationListener
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.model.Consent
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.util.ContextCore

import kotlinx.coroutines.flow.Flow

/**
 * forceApplyGDPR defaults to false and onReady to a no-op, so only the Context and app key must be
 * passed.
 */
class AppConsentCore(
  context: Context,
  appKey: String,
  forceApplyGDPR: Boolean = false,
  onReady: (core: AppConsentCore) -> Unit = {},
): AppConsentCorePremium {
  // Created once while this object is built and never replaced, so all forwarding methods below
  // share this one instance.
  private val mAppConsentCommon = AppConsentCommon(
    contextCore = ContextCore(context),
    appKey = appKey,
    forceApplyGDPR = forceApplyGDPR,
    onReady = { onReady(this) },
  )

  override fun acceptAll() = mAppConsentCommon.acceptAll()
  override fun addLocationListener(listener: AppConsentLocationListener) = mAppConsentCommon.addLocationListener(listener)
  override fun addNoticeListener(listener: AppConsentNoticeListener) = mAppConsentCommon.addNoticeListener(listener)
  override fun checkForUpdate(callback: (hasUpdate: Boolean) -> Unit, error: (Throwable) -> Unit) = mAppConsentCommon.checkForUpdate(callback, error)
  override fun clearConsents() = mAppConsentCommon.clearConsents()
  override fun consentGiven(): Boolean = mAppConsentCommon.consentGiven()
  override fun consentableAllowed(id: Int): Boolean = mAppConsentCommon.consentableAllowed(id)
  override fun geolocationConsentGiven(): Boolean = mAppConsentCommon.geolocationConsentGiven()
  override fun getConsent(): Flow<Consent> = mAppConsentCommon.getConsent()
  // Callback form of the Flow overload above: the result and any failure arrive through success
  // and error instead of through collection.
  override fun getConsent(success: (Consent) -> Unit, error: (Throwable) -> Unit) = mAppConsentCommon.getConsent(success, error)
  override fun getConsentInCache() = mAppConsentCommon.getConsentInCache()
  override fun getConsentString() = mAppConsentCommon.getConsentString()
  override fun getConsentablesInCache() = mAppConsentCommon.getConsentablesInCache()
  override fun getExternalIds() = mAppConsentCommon.getExternalIds()
  override fun getNoticeExpirationTime() = mAppConsentCommon.getNoticeExpirationTime()
  override fun getPurposeConsents() = mAppConsentCommon.getPurposeConsents()
  override fun getPurposeLegitimateInterests() = mAppConsentCommon.getPurposeLegitimateInterests()
  override fun getRemoteTheme(): Flow<RemoteTheme> = mAppConsentCommon.getRemoteTheme()
  override fun getRemoteTheme(success: (RemoteTheme) -> Unit, error: (Throwable) -> Unit) = mAppConsentCommon.getRemoteTheme(success, error)
  override fun getSpecialFeatureOptIns() = mAppConsentCommon.getSpecialFeatureOptIns()
  override fun getVendorConsents() = mAppConsentCommon.getVendorConsents()
  override fun getVendorLegitimateInterests() = mAppConsentCommon.getVendorLegitimateInterests()
  override fun getVendors() = mAppConsentCommon.getVendors()
  override fun isSubjectToGDPR() = mAppConsentCommon.isSubjectToGDPR()
  override fun needUserConsents() = mAppConsentCommon.needUserConsents()
  override fun needUserLocationConsents() = mAppConsentCommon.needUserLocationConsents()
  override fun refuseAll() = mAppConsentCommon.refuseAll()
  override fun removeLocationListener(listener: AppConsentLocationListener) = mAppConsentCommon.removeLocationListener(listener)
  override fun removeNoticeListener(listener: AppConsentNoticeListener) = mAppConsentCommon.removeNoticeListener(listener)
  override fun saveConsents(): Flow<Boolean> = mAppConsentCommon.saveConsents()
  override fun saveConsents(complete: (Boolean) -> Unit, error: (Throwable) -> Unit) = mAppConsentCommon.saveConsents(complete, error)
  // Takes a whole map of consentable ids to statuses at once and reports through success or error,
  // unlike the single-id setters below, which take no callbacks.
  override fun setConsentableConsents(consents: Map<Int, ConsentStatus>, success: () -> Unit, error: (Throwable) -> Unit) = mAppConsentCommon.setConsentableConsents(consents, success, error)
  override fun setConsentableStatus(id: Int, status: ConsentStatus, isLegInt: Boolean) = mAppConsentCommon.setConsentableStatus(id, status, isLegInt)
  override fun setExternalIds(value: Map<String, String>) = mAppConsentCommon.setExternalIds(value)
  override fun setStackStatus(id: Int, status: ConsentStatus, isLegInt: Boolean) = mAppConsentCommon.setStackStatus(id, status, isLegInt)
  override fun setVendorStatus(id: Int, status: ConsentStatus, isLegInt: Boolean) = mAppConsentCommon.setVendorStatus(id, status, isLegInt)
  override fun stackAllowed(id: Int): Boolean = mAppConsentCommon.stackAllowed(id)
  override fun syncData(success: () -> Unit, error: (Throwable) -> Unit) = mAppConsentCommon.syncData(success, error)
  // The public name syncIsNeeded maps onto isSyncNeeded in the common object.
  override fun syncIsNeeded(): Boolean = mAppConsentCommon.isSyncNeeded()
  override fun vendorAllowed(id: Int): Boolean = mAppConsentCommon.vendorAllowed(id)

  companion object {
    // Reachable without an instance, since it only asks AppConsentCommon's own versionName.
    fun versionName(): String {
      return AppConsentCommon.versionName()
    }
  }
}
