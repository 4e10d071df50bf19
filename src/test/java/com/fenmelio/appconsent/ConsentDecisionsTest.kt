/*
 * Tests the consent rules of AppConsentCore against the FakeCollector notice, with purposes 1-5,
 * special feature 6, special purpose 7, two vendors and stack 7. Each test builds a fresh core
 * with startCore, which returns only after the ready callback has fired. Setter flows are
 * collected inside runBlocking so each change has finished before the next assertion. Between
 * calls the tests change the collector's cmpHash and offline fields and read its saved list, which
 * steers or records what the core's hello and save requests see.
 */
package com.fenmelio.appconsent

import android.app.Application
import android.preference.PreferenceManager
import com.fenmelio.appconsent.core.AppConsentCore
import com.fenmelio.appconsent.core.AppConsentError
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.model.ConsentStatus
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The core's rules: when consent counts as given, what stacks and vendors follow, what refusing
 * leaves, notice updates, batch setting, external ids, starting offline.
 */
@RunWith(RobolectricTestRunner::class)
class ConsentDecisionsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Property initializers run before any test method, so the mock client factory is already
     * installed when a test builds its first core.
     */
    private val collector = FakeCollector().apply { install() }

    private fun startCore(): AppConsentCore {
        var ready = false
        // idleUntil pumps the main looper until the callback sets ready, and throws after ten
        // seconds.
        val core = AppConsentCore(app, "com.fenbelix.figarogolf") { ready = true }
        FakeCollector.idleUntil { ready }
        return core
    }

    /**
     * Collects each id's flow to completion in turn, so the statuses are applied in the order
     * given.
     */
    private fun AppConsentCore.allow(vararg ids: Int) = runBlocking {
        ids.forEach { setConsentableStatus(it, ConsentStatus.ALLOWED).collect() }
    }

    @Test
    fun consentIsGivenOnceSavedAndClearedByClearConsents() {
        val core = startCore()
        assertTrue(core.needUserConsents())
        runBlocking { core.acceptAll().collect() }
        // Per these assertions, acceptAll alone does not count as consent given; only a successful
        // saveConsents does.
        assertFalse(core.consentGiven())
        runBlocking { core.saveConsents().collect() }
        assertTrue(core.consentGiven())
        assertFalse(core.needUserConsents())
        // One character per purpose 1 to 5 of the notice, all allowed.
        assertEquals("11111", core.getPurposeConsents())

        core.clearConsents()
        assertFalse(core.consentGiven())
        assertTrue(core.needUserConsents())
        // clearConsents resets the stored IAB string to five zeros rather than removing it, so
        // null would fail here.
        assertEquals("00000", PreferenceManager.getDefaultSharedPreferences(app).getString("IABTCF_PurposeConsents", null))
    }

    @Test
    fun stacksAndVendorsFollowTheirPurposes() {
        val core = startCore()
        // Purpose 2 alone is not enough: stack 7 needs purposes 2 and 3, and vendor 2 needs
        // purposes 1 and 2.
        core.allow(2)
        assertFalse(core.stackAllowed(7))
        assertFalse(core.vendorAllowed(2))
        core.allow(1)
        assertTrue(core.vendorAllowed(1))
        // Vendor 2 is allowed with purposes 1 and 2 even though its legitimate-interest purpose 3
        // is still unset.
        assertTrue(core.vendorAllowed(2))
        core.allow(3)
        assertTrue(core.stackAllowed(7))
        // One character per vendor, ids 1 and 2, both allowed.
        assertEquals("11", core.getVendorConsents())
    }

    @Test
    fun refusingAllLeavesOnlyTheSpecialPurposes() {
        val core = startCore()
        runBlocking { core.refuseAll().collect() }
        // Special purpose 7 (type 2) stays allowed after refuseAll, while purpose 1 and vendor 1,
        // which depends on it, are refused.
        assertTrue(core.consentableAllowed(7))
        assertFalse(core.consentableAllowed(1))
        assertFalse(core.vendorAllowed(1))
        assertFalse(core.geolocationConsentGiven())
        // Refusing also settles geolocation, so feature 6 is refused and no longer needs asking.
        assertFalse(core.needUserLocationConsents())
    }

    @Test
    fun aNewNoticeAsksTheUserAgain() {
        val core = startCore()
        runBlocking { core.acceptAll().collect(); core.saveConsents().collect() }
        var update: Boolean? = null
        // The collector still answers with "hash-1", the notice just saved, so the update check
        // reports false.
        core.checkForUpdate({ update = it })
        FakeCollector.idleUntil { update != null }
        assertEquals(false, update)

        // The notice getter reads cmpHash on every hello, so the next check sees a new notice,
        // reports true and asks for consent again.
        collector.cmpHash = "hash-2"
        update = null
        core.checkForUpdate({ update = it })
        FakeCollector.idleUntil { update != null }
        assertEquals(true, update)
        assertTrue(core.needUserConsents())
    }

    @Test
    fun batchSettingSavesOnceAfterTheLastAndSendsTheExternalIds() {
        val core = startCore()
        core.setExternalIds(mapOf("crm" to "42"))
        var done = false
        // Expected "10001": purposes 1 and 5 allowed, 2 disallowed, and 3 and 4 left at their
        // default, which reads as 0.
        core.setConsentableConsents(mapOf(1 to ConsentStatus.ALLOWED, 2 to ConsentStatus.DISALLOWED, 5 to ConsentStatus.ALLOWED), { done = true })
        FakeCollector.idleUntil { done }
        // A single save request for all three statuses, carrying the external ids set before it.
        assertEquals(1, collector.saved.size)
        assertEquals("10001", core.getPurposeConsents())
        assertEquals("42", collector.saved[0]["consent"]!!.jsonObject["externalIds"]!!.jsonObject["crm"]!!.jsonPrimitive.content)
    }

    @Test
    fun startingOfflineWorksFromTheLastNoticeOnly() {
        // With no earlier notice and every request failing, the core reports the failure through
        // onError.
        collector.offline = true
        var error: AppConsentError? = null
        val first = AppConsentCore(app, "com.fenbelix.figarogolf")
        first.addNoticeListener(object : AppConsentNoticeListener {
            override fun onConsentGiven() {}
            override fun onError(appConsentError: AppConsentError) {
                error = appConsentError
            }
        })
        FakeCollector.idleUntil { error != null }

        collector.offline = false
        // An online start stores the notice, and the later offline start still reaches ready from
        // it.
        startCore()
        collector.offline = true
        // Counts purposes 1 to 5 only; consentables 6 and 7 have other types.
        assertEquals(5, startCore().getConsentablesInCache().count { it.type == com.fenmelio.appconsent.core.model.ConsentableType.PURPOSE })
    }
}
