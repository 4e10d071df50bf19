package com.fenmelio.appconsent.ui

import android.content.Context
import android.os.Build
import com.fenmelio.appconsent.core.AppConsentCore
import com.fenmelio.appconsent.core.listener.AppConsentLocationListener
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.listener.AppConsentSetConsentableConsentsCallback
import com.fenmelio.appconsent.core.listener.AppConsentUpdateCallback
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.ui.di.UIInjector
import com.fenmelio.appconsent.ui.ui.geolocation.GeolocationActivity
import com.fenmelio.appconsent.ui.ui.load.LoadActivity

class AppConsentUI @JvmOverloads constructor(
    private val context: Context, appKey: String, theme: AppConsentTheme = AppConsentTheme.Builder(context).build(),
    forceApplyGDPR: Boolean = false, onReady: AppConsentUI.() -> Unit = {}
) {

    private val mAppConsentCore: AppConsentCore
    private var mExternalData: Map<String, Any?>

    /**
     * User external data.
     */
    var externalData: Map<String, Any?>
        get() = mExternalData
        set(map) {
            // Stores the reference as passed, with no copy made here, so the whole map is replaced
            // at once.
            mExternalData = map
        }

    init {
        // The core must exist before UIInjector.init, which receives it. onReady is called with
        // this instance as its receiver.
        mAppConsentCore = AppConsentCore(this.context, appKey, forceApplyGDPR) { onReady() }
        mExternalData = emptyMap()
        UIInjector.init(mAppConsentCore, theme)
    }

    /**
     * Check for any available update.
     */
    fun checkForUpdate(callback: AppConsentUpdateCallback) {
        // Adapts the Java-style listener into the result and error lambdas the core expects.
        mAppConsentCore.checkForUpdate(CheckForUpdateResultCallback(callback), CheckForUpdateErrorCallback(callback))
    }

    fun checkForUpdate(
        onResult: (Boolean) -> Unit = CheckForUpdateResultDefault,
        error: (Throwable) -> Unit = CheckForUpdateErrorDefault
    ) {
        // The defaults ignore the result and swallow errors, so a failure goes unnoticed unless
        // error is supplied.
        mAppConsentCore.checkForUpdate(onResult, error)
    }

    /**
     * Clear the actual consent.
     */
    fun clearConsent() {
        // Delegates to the core; the externalData map held here is left untouched.
        mAppConsentCore.clearConsents()
    }

    /**
     * Return `true` if the user have given consent.
     */
    fun consentGiven(): Boolean {
        return mAppConsentCore.consentGiven()
    }

    /**
     * Checks if a consentable is allowed by the user or not.
     *
     * @param consentableId Identifier of the consentable.
     * @return true if consentable is allowed, false otherwise.
     */
    fun consentableAllowed(consentableId: Int): Boolean {
        return mAppConsentCore.consentableAllowed(consentableId)
    }

    /**
     * Return `true` if the user have given geolocalizable consent.
     */
    fun geolocationConsentGiven(): Boolean {
        return mAppConsentCore.geolocationConsentGiven()
    }

    /**
     * Display geolocalizable notice if it is needed.
     *
     * @param force Force display notice, bypassing the consent check.
     * @return true if the notice was started.
     */
    fun presentGeolocationNotice(force: Boolean): Boolean {
        // Abort below Lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false
        // Unless forced, abort when no location consent is needed
        if (!force && !mAppConsentCore.needUserLocationConsents()) return false
        // Start UI
        context.startActivity(GeolocationActivity.getStartIntent(context, force))
        // Reaching here means the activity was launched. The Lollipop check applies even when
        // force is true.
        return true
    }

    /**
     * Display notice if it is needed.
     *
     * @param force Force display notice, bypassing the consent check.
     * @return true if the notice was started.
     */
    fun presentNotice(force: Boolean): Boolean {
        // Abort below Lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false
        // Unless forced, abort when no consent is needed
        if (!force && !mAppConsentCore.needUserConsents()) return false
        // Start UI
        context.startActivity(LoadActivity.getStartIntent(context, force))
        // true only reports that LoadActivity was started, not that consent was collected.
        return true
    }

    /**
     * Add a geolocation consent listener.
     */
    fun addGeolocationListener(listener: AppConsentLocationListener) {
        // The listener is handed to the core; use removeGeolocationListener with the same instance
        // to stop callbacks.
        mAppConsentCore.addLocationListener(listener)
    }

    /**
     * Add a notice consent listener.
     */
    fun addNoticeListener(listener: AppConsentNoticeListener) {
        mAppConsentCore.addNoticeListener(listener)
    }

    /**
     * Remove a geolocation consent listener.
     */
    fun removeGeolocationListener(listener: AppConsentLocationListener) {
        mAppConsentCore.removeLocationListener(listener)
    }

    /**
     * Remove a notice consent listener.
     */
    fun removeNoticeListener(listener: AppConsentNoticeListener) {
        mAppConsentCore.removeNoticeListener(listener)
    }

    /**
     * Set consentables status.
     *
     * @param consents Consentable map, that needs to be updated.
     */
    fun setConsentableConsents(consents: Map<Int, ConsentStatus>, callback: AppConsentSetConsentableConsentsCallback) {
        // Wraps the listener so that success and failure arrive on its own methods.
        mAppConsentCore.setConsentableConsents(consents, SetConsentableConsentsSuccessCallback(callback), SetConsentableConsentsErrorCallback(callback))
    }

    fun setConsentableConsents(
        consents: Map<Int, ConsentStatus>,
        success: () -> Unit = SetConsentableConsentsSuccessDefault,
        error: (Throwable) -> Unit = SetConsentableConsentsErrorDefault
    ) {
        // With the default callbacks, both completion and failure are discarded.
        mAppConsentCore.setConsentableConsents(consents, success, error)
    }

    /**
     * Checks if a stack is allowed by the user or not.
     *
     * @param stackId Identifier of the stack.
     * @return true if stack is allowed, false otherwise.
     */
    fun stackAllowed(stackId: Int): Boolean {
        return mAppConsentCore.stackAllowed(stackId)
    }

    /**
     * Checks if a vendor is allowed by the user or not.
     *
     * @param vendorId Identifier of the vendor.
     * @return true if vendor is allowed, false otherwise.
     */
    fun vendorAllowed(vendorId: Int): Boolean {
        return mAppConsentCore.vendorAllowed(vendorId)
    }

}
