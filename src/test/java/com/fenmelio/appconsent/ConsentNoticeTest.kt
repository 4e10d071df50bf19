/*
 * Drives the consent screens through Robolectric as a new user would, with the same FakeCollector
 * notice. startSdk builds AppConsentUI with a listener that records, on each onConsentGiven,
 * whether it ran on the main looper and the purpose string stored at that moment. openNotice
 * follows presentNotice through the started intents: the load screen is created, run until it
 * finishes, and the next intent must open the notice screen. After each click the test pumps the
 * main looper with FakeCollector.idleUntil until an activity finishes or the core state changes.
 * It then checks the next started intent, the stored IAB string, what the listener saw, and the
 * body of the last save.
 */
package com.fenmelio.appconsent

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fenmelio.appconsent.core.AppConsentError
import com.fenmelio.appconsent.core.listener.AppConsentLocationListener
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.ui.AppConsentUI
import com.fenmelio.appconsent.ui.R
import com.fenmelio.appconsent.ui.ui.finish.FinishActivity
import com.fenmelio.appconsent.ui.ui.geolocation.GeolocationActivity
import com.fenmelio.appconsent.ui.ui.load.LoadActivity
import com.fenmelio.appconsent.ui.ui.notice.NoticeActivity
import com.fenmelio.appconsent.ui.view.SwitchView
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * As a new user: start the SDK, open the notice, refuse all, reopen it, allow purpose 1, save. The
 * consent listener runs on the main thread and finds the IAB TCF values already written.
 */
@RunWith(RobolectricTestRunner::class)
class ConsentNoticeTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val collector = FakeCollector().apply { install() }
    /**
     * One entry per onConsentGiven call, in call order.
     */
    private val purposesSeenByListener = mutableListOf<String?>()
    private val onMainThread = mutableListOf<Boolean>()

    /**
     * Reads the IAB TCF purpose string straight from the default shared preferences, where the
     * tests expect the SDK to write it.
     */
    private fun purposeConsents() = PreferenceManager.getDefaultSharedPreferences(app).getString("IABTCF_PurposeConsents", null)

    private fun startSdk(): AppConsentUI {
        var ready = false
        val ui = AppConsentUI(app, "com.fenbelix.figarogolf", onReady = { ready = true })
        ui.addNoticeListener(object : AppConsentNoticeListener {
            override fun onConsentGiven() {
                onMainThread += Looper.myLooper() == Looper.getMainLooper()
                purposesSeenByListener += purposeConsents()
            }

            override fun onError(error: AppConsentError) {}
        })
        FakeCollector.idleUntil { ready }
        // The list must be exactly one true here: onConsentGiven has fired once by ready, on the
        // main thread, and a second call or a call off the main thread fails the test.
        assertEquals(listOf(true), onMainThread)
        return ui
    }

    /**
     * From presentNotice to the notice screen, through the load screen.
     */
    private fun openNotice(ui: AppConsentUI): NoticeActivity {
        // presentNotice returns true when it starts a screen; nextStartedActivity pops intents in
        // the order they were started, so the first must be the load screen.
        assertTrue(ui.presentNotice(true))
        val load = shadowOf(app).nextStartedActivity
        assertEquals(LoadActivity::class.java.name, load.component!!.className)
        val loadActivity = Robolectric.buildActivity(LoadActivity::class.java, load).setup().get()
        // The load screen finishes on its own, and the intent it started next must open the notice
        // screen.
        FakeCollector.idleUntil { loadActivity.isFinishing }
        val notice = shadowOf(app).nextStartedActivity
        assertEquals(NoticeActivity::class.java.name, notice.component!!.className)
        // visible() attaches the window so the buttons can be clicked and the RecyclerView lays
        // out its rows.
        return Robolectric.buildActivity(NoticeActivity::class.java, notice).setup().visible().get()
    }

    private fun awaitFinishScreen(notice: NoticeActivity): Intent {
        // The intent started after the notice finishes is the next one in the queue, expected to
        // be the finish screen.
        FakeCollector.idleUntil { notice.isFinishing }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun refuseAllThenAllowOnePurposeIsSavedAndWrittenForTheApp() {
        val ui = startSdk()
        assertFalse(ui.consentGiven())

        var notice = openNotice(ui)
        notice.findViewById<Button>(R.id.button_deny_all).performClick()
        assertEquals(FinishActivity::class.java.name, awaitFinishScreen(notice).component!!.className)
        // Preferences already hold five zeros when the listener runs, since it saw the same
        // string.
        assertEquals("00000", purposeConsents())
        assertEquals("00000", purposesSeenByListener.last())
        assertTrue(ui.consentGiven())
        // After refusing all, the saved body lists no consentables.
        assertEquals(0, collector.saved.last()["consent"]!!.jsonObject["consentables"]!!.jsonArray.size)

        // Only rows laid out on screen are searched, found by their "Purpose 1" title.
        notice = openNotice(ui)
        val rows = notice.findViewById<RecyclerView>(R.id.recycler_notice)
        val purpose1 = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<AppCompatTextView>(R.id.text_item_title).text == "Purpose 1" }
        purpose1.findViewById<SwitchView>(R.id.switch_item).performClick()
        // The switch change completes asynchronously, so the test waits until the core reports
        // purpose 1 allowed.
        FakeCollector.idleUntil { ui.consentableAllowed(1) }
        val save = notice.findViewById<Button>(R.id.button_single_step_save)
        assertEquals(View.VISIBLE, save.visibility)
        save.performClick()
        assertEquals(FinishActivity::class.java.name, awaitFinishScreen(notice).component!!.className)

        // Only purpose 1 allowed; the refusal of the others carries over from the first visit.
        assertEquals("10000", purposeConsents())
        assertEquals("10000", purposesSeenByListener.last())
        assertFalse(ui.consentableAllowed(2))
        // The saved body now lists only consentable 1.
        assertEquals(listOf(1), collector.saved.last()["consent"]!!.jsonObject["consentables"]!!.jsonArray.map { it.jsonPrimitive.int })
    }

    @Test
    fun geolocationNoticeAcceptAllowsLocation() {
        val ui = startSdk()
        var located: Boolean? = null
        ui.addGeolocationListener(object : AppConsentLocationListener {
            override fun onResult(allowed: Boolean) {
                located = allowed
            }

            override fun onError(error: AppConsentError) {}
        })
        // With false, presentGeolocationNotice starts the geolocation screen directly and returns
        // true.
        assertTrue(ui.presentGeolocationNotice(false))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(GeolocationActivity::class.java.name, intent.component!!.className)
        val geolocation = Robolectric.buildActivity(GeolocationActivity::class.java, intent).setup().get()
        geolocation.findViewById<Button>(R.id.geo_accept).performClick()
        FakeCollector.idleUntil { geolocation.isFinishing }
        assertTrue(ui.geolocationConsentGiven())
        assertEquals(true, located)
        // Once geolocation is allowed, asking again starts nothing and returns false.
        assertFalse(ui.presentGeolocationNotice(false))
    }

    @Test
    fun finishScreenCloseReturnsOk() {
        startSdk()
        // The finish screen is built straight from its start intent, without going through a
        // notice.
        val finish = Robolectric.buildActivity(FinishActivity::class.java, FinishActivity.getStartIntent(app)).setup().get()
        finish.findViewById<Button>(R.id.button_close).performClick()
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(finish).resultCode)
        assertTrue(finish.isFinishing)
    }
}
