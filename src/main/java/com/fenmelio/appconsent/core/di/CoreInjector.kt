/*
 * One CoreInjector holds one lazily built instance of each core part, and the provide methods
 * return those fields, so every caller shares the same object. Parts are built on first request
 * and pull in their own dependencies as they go. The onStateSaved callback goes only into the
 * StateDao. One HTTP client is shared by the consent and xchange repositories.
 */
package com.fenmelio.appconsent.core.di

import com.fenmelio.appconsent.core.api.AppConsentServiceFactory
import com.fenmelio.appconsent.core.dao.StateDao
import com.fenmelio.appconsent.core.model.mapper.ConsentMapper
import com.fenmelio.appconsent.core.model.mapper.ConsentableMapper
import com.fenmelio.appconsent.core.model.mapper.ThemeMapper
import com.fenmelio.appconsent.core.model.mapper.VendorMapper
import com.fenmelio.appconsent.core.model.reducer.State
import com.fenmelio.appconsent.core.provider.ConfigurationProvider
import com.fenmelio.appconsent.core.provider.ConsentProvider
import com.fenmelio.appconsent.core.provider.LocationTrackerProvider
import com.fenmelio.appconsent.core.provider.UserProvider
import com.fenmelio.appconsent.core.provider.XChangeProvider
import com.fenmelio.appconsent.core.repository.ConsentRepository
import com.fenmelio.appconsent.core.repository.ReducerRepository
import com.fenmelio.appconsent.core.repository.XchangeRepository
import com.fenmelio.appconsent.core.util.ContextCore
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

/**
 * Builds the core's parts once each and hands out the same instance on every call.
 *
 * @param onStateSaved called after each state save (the core's state observer)
 */
class CoreInjector(private val contextCore: ContextCore, private val onStateSaved: (State) -> Unit) {

    /**
     * ignoreUnknownKeys lets stored or received JSON carry extra fields without failing to decode,
     * and isLenient accepts relaxed JSON syntax.
     */
    private val json by lazy { Json { ignoreUnknownKeys = true; isLenient = true } }
    /**
     * httpClientFactory is read once, when the client is first needed, so tests must set it before
     * the first request.
     */
    private val client by lazy { httpClientFactory() }

    private val configurationProvider by lazy { ConfigurationProvider(contextCore.preferences, json) }
    /**
     * Building the consent provider also builds the StateDao, and with it the reducer repository.
     */
    private val consentProvider by lazy { ConsentProvider(contextCore.preferences, provideStateDao()) }
    private val userProvider by lazy { UserProvider(contextCore.preferences) }
    private val xChangeProvider by lazy { XChangeProvider() }
    private val locationTrackerProvider by lazy { LocationTrackerProvider(contextCore, json) }
    private val consentRepository by lazy { ConsentRepository(client) }
    private val reducerRepository by lazy { ReducerRepository() }
    private val xchangeRepository by lazy { XchangeRepository(client) }
    private val stateDao by lazy {
        StateDao(contextCore.preferences, contextCore.defaultPreferences, json, reducerRepository, onStateSaved)
    }
    private val vendorMapper by lazy { VendorMapper() }
    private val consentableMapper by lazy { ConsentableMapper(vendorMapper) }
    /**
     * consentableMapper and consentMapper reuse the same vendorMapper instance.
     */
    private val consentMapper by lazy { ConsentMapper(consentableMapper, vendorMapper) }
    private val themeMapper by lazy { ThemeMapper() }

    fun provideConfigurationProvider() = configurationProvider
    fun provideConsentProvider() = consentProvider
    fun provideUserProvider() = userProvider
    fun provideXChangeProvider() = xChangeProvider
    fun provideLocationTrackerProvider() = locationTrackerProvider
    fun provideConsentRepository() = consentRepository
    fun provideReducerRepository() = reducerRepository
    fun provideXchangeRepository() = xchangeRepository
    fun provideStateDao() = stateDao
    fun provideVendorMapper() = vendorMapper
    fun provideConsentableMapper() = consentableMapper
    internal fun provideConsentMapper() = consentMapper
    fun provideThemeMapper() = themeMapper

    /**
     * As a static var, this is shared by every injector in the process. A change affects only
     * injectors whose client has not been built yet.
     */
    companion object {
        /**
         * Where the HTTP client comes from: the library's OkHttp client. Tests put their own engine
         * here.
         */
        @JvmStatic
        var httpClientFactory: () -> HttpClient = { AppConsentServiceFactory.createClient() }
    }
}
