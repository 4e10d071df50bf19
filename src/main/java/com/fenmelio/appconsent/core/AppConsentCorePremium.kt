package com.fenmelio.appconsent.core

import com.fenmelio.appconsent.core.listener.AppConsentLocationListener
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.model.Consent
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.Vendor
import kotlinx.coroutines.flow.Flow

interface AppConsentCorePremium {

    /**
     * Retrieve the notice expiration time
     */
    fun getNoticeExpirationTime(): Long
    fun getConsentInCache(): Consent
    fun getConsentablesInCache(): List<Consentable>
    /**
     * List of disclosed Vendors
     */
    fun getVendors(): List<Vendor>
    /**
     * String build with Vendor's IDs and their status
     */
    fun getVendorConsents(): String?
    /**
     * String build with Vendor's IDs and their status
     */
    fun getVendorLegitimateInterests(): String?
    /**
     * String build with Purposes' IDs and their status
     */
    fun getPurposeConsents(): String?
    /**
     * String build with Purposes' IDs and their status
     */
    fun getPurposeLegitimateInterests(): String?
    /**
     * Returns the active status of the specified vendor ID
     */
    fun vendorAllowed(id: Int): Boolean
    /**
     * Returns the active status of the specified stack ID
     */
    fun stackAllowed(id: Int): Boolean
    /**
     * Both callbacks default to no-ops, so a caller that omits error never hears of a failed sync.
     */
    fun syncData(success: (() -> Unit) = {}, error: (Throwable) -> Unit = {})
    /**
     * isLegInt defaults to false. The stack and consentable setters below take the same flag with
     * the same default.
     */
    fun setVendorStatus(id: Int, status: ConsentStatus, isLegInt: Boolean = false): Flow<Boolean>
    fun setStackStatus(id: Int, status: ConsentStatus, isLegInt: Boolean = false): Flow<Boolean>
    fun setConsentableStatus(id: Int, status: ConsentStatus, isLegInt: Boolean = false): Flow<Boolean>
    fun setConsentableConsents(consents: Map<Int, ConsentStatus>, success: () -> Unit = {}, error: (Throwable) -> Unit = {})
    fun consentableAllowed(id: Int): Boolean

    /**
     * Indicates whether consent has been given
     */
    fun consentGiven(): Boolean

    fun refuseAll(): Flow<Boolean>
    fun acceptAll(): Flow<Boolean>
    fun saveConsents(): Flow<Boolean>
    fun needUserConsents(): Boolean
    fun isSubjectToGDPR(): Boolean
    fun getRemoteTheme(success: (RemoteTheme) -> Unit = {}, error: (Throwable) -> Unit = {})
    fun getExternalIds(): Map<String, String>
    fun setExternalIds(value: Map<String, String>)

    fun clearConsents()

    fun addLocationListener(listener: AppConsentLocationListener)
    fun removeLocationListener(listener: AppConsentLocationListener)
    fun needUserLocationConsents(): Boolean
    fun geolocationConsentGiven(): Boolean
    fun getConsent(): Flow<Consent>
    fun getRemoteTheme(): Flow<RemoteTheme>
    fun getConsentString(): String?
    fun getSpecialFeatureOptIns(): String?

    fun addNoticeListener(listener: AppConsentNoticeListener)
    fun removeNoticeListener(listener: AppConsentNoticeListener)

    fun syncIsNeeded(): Boolean

    fun getConsent(success: (Consent) -> Unit = {},  error: (Throwable) -> Unit = {})
    /**
     * saveConsents() with no arguments resolves to the Flow overload above, since Kotlin prefers
     * the candidate that needs no default values. Pass at least one callback to reach this one.
     */
    fun saveConsents(complete: (Boolean) -> Unit = {},  error: (Throwable) -> Unit = {})

    /**
     * callback has no default and must be supplied. error may be omitted, and then a failure
     * reaches no caller.
     */
    fun checkForUpdate(callback: (Boolean) -> Unit, error: (Throwable) -> Unit = {})
}
