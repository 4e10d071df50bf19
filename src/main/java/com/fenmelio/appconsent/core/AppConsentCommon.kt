/*
 * Public facade of the consent core: it owns the in-memory consent state, answers read queries
 * through the mappers and sends every change through the reducer to StateDao. Flow methods are
 * cold, so each one reads the state when it is collected, not when it is called. The callback
 * overloads launch the same work on a scope that runs on the main thread. Network calls move to
 * the IO dispatcher through flowOn, while their results still reach the collector in its own
 * context. The last hello reply, kept in the configuration provider, drives isXchange, GDPR
 * applicability, update checks and offline starts.
 */
package com.fenmelio.appconsent.core

import android.os.Handler
import android.os.Looper
import com.fenmelio.appconsent.core.di.CoreInjector
import com.fenmelio.appconsent.core.listener.AppConsentLocationListener
import com.fenmelio.appconsent.core.listener.AppConsentNoticeListener
import com.fenmelio.appconsent.core.model.Consent
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.Vendor
import com.fenmelio.appconsent.core.model.api.XChangeUserData
import com.fenmelio.appconsent.core.model.api.proto.HelloReply
import com.fenmelio.appconsent.core.model.api.proto.HelloRequest
import com.fenmelio.appconsent.core.model.api.proto.SaveRequest
import com.fenmelio.appconsent.core.model.mapper.ApiConsentMapper
import com.fenmelio.appconsent.core.model.reducer.State
import com.fenmelio.appconsent.core.provider.ResourceProvider
import com.fenmelio.appconsent.core.provider.UserProvider
import com.fenmelio.appconsent.core.util.ContextCore
import com.fenmelio.appconsent.core.util.purposeConsents
import com.fenmelio.appconsent.core.util.purposeLegitimateInterests
import com.fenmelio.appconsent.core.util.specialFeatureGeolocationAllowed
import com.fenmelio.appconsent.core.util.specialFeatureOptIns
import com.fenmelio.appconsent.core.util.vendorConsents
import com.fenmelio.appconsent.core.util.vendorLegitimateInterests
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * The consent engine. It starts by comparing the advertising id with the stored user, asking the
 * collector for the notice (hello) and merging it into the stored state; onReady follows. Every
 * change of the state is stored by StateDao (with the IAB TCF values) and then told to the
 * listeners on the main thread. Callback forms report on the main thread.
 */
@OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
class AppConsentCommon(
    private val contextCore: ContextCore,
    private val appKey: String,
    private val forceApplyGDPR: Boolean,
    onReady: () -> Unit
) {

    /**
     * Both the scope's dispatcher and the saved-state callback reach the main thread by posting to
     * this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A state saved off the main thread (the start) is set, and told to the listeners, on the main
     * thread.
     */
    private val injector = CoreInjector(contextCore) { saved ->
        if (Looper.myLooper() == Looper.getMainLooper()) state = saved else mainHandler.post { state = saved }
    }
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and the other callbacks. The
     * executor posts every dispatch to mainHandler, so each coroutine here runs and resumes on the
     * main thread, even when it was launched from another thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Executor { mainHandler.post(it) }.asCoroutineDispatcher())

    /**
     * Property initializers run top to bottom, so these lazy delegates must stay above state,
     * whose initializer already touches mStateDao, and above init. lazy runs each initializer at
     * most once, on first access.
     */
    internal val mConfigurationProvider by lazy(ConfigurationProviderLambda(injector))
    internal val mConsentProvider by lazy(ConsentProviderLambda(injector))
    internal val mUserProvider by lazy(UserProviderLambda(injector))
    internal val mXChangeProvider by lazy(XChangeProviderLambda(injector))
    internal val mLocationTrackerProvider by lazy(LocationTrackerProviderLambda(injector))
    internal val mConsentRepository by lazy(ConsentRepositoryLambda(injector))
    internal val mReducerRepository by lazy(ReducerRepositoryLambda(injector))
    internal val mXchangeRepository by lazy(XchangeRepositoryLambda(injector))
    internal val mStateDao by lazy(StateDaoLambda(injector))
    internal val mConsentMapper by lazy(ConsentMapperLambda(injector))
    internal val mConsentableMapper by lazy(ConsentableMapperLambda(injector))
    internal val mVendorMapper by lazy(VendorMapperLambda(injector))
    internal val mThemeMapper by lazy(ThemeMapperLambda(injector))

    /**
     * forEach walks a snapshot of a copy-on-write list, so a listener may add or remove listeners
     * while it is being called without a ConcurrentModificationException.
     */
    internal val mLocationListeners = CopyOnWriteArrayList<AppConsentLocationListener>()
    internal val mNoticeListeners = CopyOnWriteArrayList<AppConsentNoticeListener>()

    /**
     * Set by StateDao after each save; a change notifies the listeners.
     */
    internal var state: State by StateChangeObservable(State(), mStateDao.load(), this)

    /**
     * This is false until a hello reply has been received or cached.
     */
    val isXchange: Boolean
        get() = mConfigurationProvider.helloReply?.xchange ?: false

    init {
        mLocationListeners.add(AppConsentCommonLocationListener(this))
        // The job starts only after the current main-thread message. Listeners added on the main
        // thread right after construction are therefore registered before it runs. onError reaches
        // only the notice listeners present when the failure comes.
        scope.launch {
            InitCoreJob(
                this@AppConsentCommon,
                onError = { e -> mNoticeListeners.forEach { it.onError(AppConsentError(e)) } },
                onSuccess = onReady
            ).run()
        }
    }

    /**
     * The advertising id, or (none to be had) the stored user id, or a new one.
     */
    internal fun checkAdId(): Flow<Unit> = flow {
        // Example: with no advertising id and a blank stored id, a fresh random UUID is used; with
        // a stored id, that id is kept.
        emit(UserProvider.readAdvertisingId(contextCore.context) ?: mUserProvider.userId.ifBlank { UUID.randomUUID().toString() })
    }.flatMapConcat { CheckAdIdMap(this).map(it) }

    /**
     * The notice from the collector; offline, the last one received.
     */
    internal fun hello(): Flow<HelloReply> = flow {
        val reply = try {
            // A successful reply is stored before it is emitted, so later calls and offline starts
            // can fall back to it.
            mConsentRepository.hello(
                HelloRequest(appKey, mUserProvider.userId, Locale.getDefault().language, ResourceProvider.userAgent)
            ).also { mConfigurationProvider.helloReply = it }
        } catch (e: Exception) {
            // Offline with no stored reply, the original exception propagates to the collector.
            mConfigurationProvider.helloReply ?: throw e
        }
        // flowOn below moves the request to the IO dispatcher, while this emit still reaches the
        // collector in its own context.
        emit(reply)
    }.flowOn(Dispatchers.IO)

    fun getConsent(): Flow<Consent> = hello().map { reply ->
        val merged = mReducerRepository.merge(state, reply)
        // Saving only on a difference avoids rewriting the preferences and firing onSaved when the
        // notice changed nothing.
        if (merged != state) mStateDao.save(merged)
        // This maps merged rather than state, because a save made off the main thread updates
        // state only later, through a post.
        mConsentMapper.mapFrom(merged)
    }

    fun getConsent(success: (Consent) -> Unit, error: (Throwable) -> Unit) {
        scope.launch { GetConsentAction(this@AppConsentCommon, error, success).run() }
    }

    /**
     * These read the in-memory state only: no request is made, and the result is whatever the last
     * save or merge left.
     */
    fun getConsentInCache(): Consent = mConsentMapper.mapFrom(state)
    fun getConsentablesInCache(): List<Consentable> = mConsentableMapper.mapFrom(state)
    fun getVendors(): List<Vendor> = mVendorMapper.mapFrom(state)

    fun getRemoteTheme(): Flow<RemoteTheme> = hello().map { mThemeMapper.mapFrom(it) }

    fun getRemoteTheme(success: (RemoteTheme) -> Unit, error: (Throwable) -> Unit) {
        // catch sits before collect, so it sees failures of hello and of the mapping, but not an
        // exception thrown by success itself.
        scope.launch { getRemoteTheme().catch { error(it) }.collect { success(it) } }
    }

    fun checkForUpdate(callback: (Boolean) -> Unit, error: (Throwable) -> Unit) {
        // The reply is read on the caller's thread before launching. With none yet, gvlVersion 0
        // and the default cmpHash are passed.
        val reply = mConfigurationProvider.helloReply
        scope.launch {
            CheckForUpdateAction(this@AppConsentCommon, error, reply?.vendorList?.gvlVersion ?: 0, reply?.cmpHash ?: "", callback).run()
        }
    }

    /**
     * AcceptAllMap saves the state the reducer derives from the state read at collection time.
     */
    fun acceptAll(): Flow<Boolean> = flow { emit(mReducerRepository.acceptAll(state)) }
        .flatMapConcat { AcceptAllMap(this).map(it) }

    fun refuseAll(): Flow<Boolean> = flow {
        RefuseAllStateCollector(this, this@AppConsentCommon).emit(mReducerRepository.refuseAll(state))
    }

    /**
     * Each setter wraps the reducer output in a StateDao save and emits that save's commit result.
     * Here the single id is passed as a one-element list.
     */
    fun setConsentableStatus(id: Int, status: ConsentStatus, isLegInt: Boolean = false): Flow<Boolean> =
        flow { emit(mStateDao.save(mReducerRepository.setConsentableStatus(state, listOf(id), status, isLegInt))) }

    fun setStackStatus(id: Int, status: ConsentStatus, isLegInt: Boolean = false): Flow<Boolean> =
        flow { emit(mStateDao.save(mReducerRepository.setStackStatus(state, id, status, isLegInt))) }

    fun setVendorStatus(id: Int, status: ConsentStatus, isLegInt: Boolean = false): Flow<Boolean> =
        flow { emit(mStateDao.save(mReducerRepository.setVendorStatus(state, id, status, isLegInt))) }

    /**
     * flatMapConcat handles each emission of the id flow in order, and each step finishes before
     * the next starts.
     */
    fun setConsentableConsents(consents: Map<Int, ConsentStatus>, success: () -> Unit, error: (Throwable) -> Unit) {
        scope.launch {
            consentIdsFlow(consents)
                .flatMapConcat { setConsentableConsentStep(it, consents) }
                .catch(setConsentableConsentsErrorHandler(error))
                .collect(SetConsentableConsentsCollector(success))
        }
    }

    /**
     * Marks the consent as given, then sends it to the collector; emits whether the collector took
     * it. Until it does, a sync is needed.
     */
    fun saveConsents(): Flow<Boolean> = flow {
        // These three writes come before the request. If the request throws or returns false,
        // syncNeeded stays true and isSyncNeeded reports it, while consentTime already counts for
        // consentGiven and for the expiry time.
        mConsentProvider.consentTime = System.currentTimeMillis()
        mConsentProvider.needToUpdate = false
        mConsentProvider.syncNeeded = true
        // The mapper is built from the current in-memory state only after the provider fields
        // above are set.
        val consent = ApiConsentMapper(mConsentProvider, mConfigurationProvider, mUserProvider).mapFrom(state)
        val saved = mConsentRepository.save(SaveRequest(appKey, mUserProvider.userId, consent, ResourceProvider.userAgent))
        if (saved) mConsentProvider.syncNeeded = false
        emit(saved)
    }.flowOn(Dispatchers.IO)

    fun saveConsents(complete: (Boolean) -> Unit, error: (Throwable) -> Unit) {
        scope.launch { saveConsentsCollect(error, complete) }
    }

    fun syncData(success: () -> Unit, error: (Throwable) -> Unit) {
        // The Boolean result is dropped because success takes no argument.
        scope.launch { saveConsentsCollect(error) { success() } }
    }

    fun isSyncNeeded(): Boolean = mConsentProvider.syncNeeded

    fun clearConsents() = mConsentProvider.clearConsents()

    /**
     * Given once saved, with no choice left pending.
     */
    fun consentGiven(): Boolean =
        mConsentProvider.consentTime > 0 && state.consents.consentables.none { it.status == ConsentStatus.PENDING.value }

    /**
     * Statuses in the state are raw ints, so they are compared with .value. An unknown id gives
     * false.
     */
    fun consentableAllowed(id: Int): Boolean =
        state.consents.consentables.any { it.id == id && it.status == ConsentStatus.ALLOWED.value }

    /**
     * stacks may be null, and == true turns a null result into false.
     */
    fun stackAllowed(id: Int): Boolean =
        state.consents.stacks?.any { it.id == id && it.status == ConsentStatus.ALLOWED.value } == true

    fun vendorAllowed(id: Int): Boolean =
        state.consents.vendors.any { it.id == id && it.status == ConsentStatus.ALLOWED.value }

    /**
     * An empty list gives false, so having no geolocation consentables does not count as allowed.
     * MIXED and UNDEFINED also fail the check.
     */
    fun locationAllowed(consentables: List<Consentable>): Boolean =
        consentables.isNotEmpty() && consentables.all { it.status == ConsentStatus.ALLOWED }

    /**
     * This is true if every geolocation consentable is allowed, or else if the state's geolocation
     * special-feature check passes.
     */
    fun geolocationConsentGiven(): Boolean =
        locationAllowed(getConsentablesInCache().filter { it.isGeolocation }) || state.specialFeatureGeolocationAllowed()

    /**
     * Before any hello reply arrives, GDPR is taken to apply.
     */
    fun isSubjectToGDPR(): Boolean = forceApplyGDPR || (mConfigurationProvider.helloReply?.applyGdpr ?: true)

    /**
     * Example: GDPR applies, a consent was saved with nothing pending and needToUpdate is false,
     * so the result is false. Set needToUpdate and it turns true.
     */
    fun needUserConsents(): Boolean = isSubjectToGDPR() && (!consentGiven() || mConsentProvider.needToUpdate)

    fun needUserLocationConsents(): Boolean =
        getConsentablesInCache().any { it.isGeolocation && it.status == ConsentStatus.PENDING }

    /**
     * A consent holds for 13 months after it was saved; 0 when none was.
     */
    fun getNoticeExpirationTime(): Long =
        mConsentProvider.consentTime.let { if (it == 0L) 0L else it + TimeUnit.DAYS.toMillis(395) }

    /**
     * These return the in-memory values, or null when the state has none. StateDao writes the same
     * values under the IABTCF_ preference keys.
     */
    fun getConsentString(): String? = state.consentString
    fun getPurposeConsents(): String? = state.purposeConsents()
    fun getPurposeLegitimateInterests(): String? = state.purposeLegitimateInterests()
    fun getSpecialFeatureOptIns(): String? = state.specialFeatureOptIns()
    fun getVendorConsents(): String? = state.vendorConsents()
    fun getVendorLegitimateInterests(): String? = state.vendorLegitimateInterests()

    fun getExternalIds(): Map<String, String> = mConsentProvider.externalIds
    /**
     * The whole map is replaced rather than merged into.
     */
    fun setExternalIds(value: Map<String, String>) {
        mConsentProvider.externalIds = value
    }

    /**
     * A listener added twice is called twice, and remove drops only one occurrence.
     */
    fun addLocationListener(listener: AppConsentLocationListener) { mLocationListeners.add(listener) }
    fun removeLocationListener(listener: AppConsentLocationListener) { mLocationListeners.remove(listener) }
    fun addNoticeListener(listener: AppConsentNoticeListener) { mNoticeListeners.add(listener) }
    fun removeNoticeListener(listener: AppConsentNoticeListener) { mNoticeListeners.remove(listener) }

    fun shareUserLocation(interval: Long) {
        // The interval and the flag are stored before the worker starts.
        mLocationTrackerProvider.shareLocationInterval = interval
        mLocationTrackerProvider.isTrackingGeolocation = true
        mLocationTrackerProvider.startGeolocationWorker(interval)
    }

    fun stopSharingUserLocation() {
        mLocationTrackerProvider.isTrackingGeolocation = false
        mLocationTrackerProvider.stopGeolocationWorker()
    }

    fun postXChangeUserData(xChangeData: XChangeUserData): Flow<Boolean> =
        flow { emit(mXchangeRepository.ship(xChangeData)) }.flowOn(Dispatchers.IO)

    companion object {
        fun versionName(): String = ResourceProvider.versionName
    }
}
