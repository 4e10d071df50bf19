package com.fenmelio.appconsent.core.dao

import android.content.SharedPreferences
import com.fenmelio.appconsent.core.model.reducer.State
import com.fenmelio.appconsent.core.repository.ReducerRepository
import com.fenmelio.appconsent.core.util.purposeConsents
import com.fenmelio.appconsent.core.util.purposeLegitimateInterests
import com.fenmelio.appconsent.core.util.specialFeatureOptIns
import com.fenmelio.appconsent.core.util.vendorConsents
import com.fenmelio.appconsent.core.util.vendorLegitimateInterests
import kotlinx.serialization.json.Json

/**
 * Stores the consent state. Each save also writes the IAB TCF values into the default preferences
 * (where the app and its SDKs read them) and only then hands the state to onSaved, which notifies
 * the listeners.
 */
class StateDao(
    private val preferences: SharedPreferences,
    private val defaultPreferences: SharedPreferences,
    private val json: Json,
    private val reducerRepository: ReducerRepository,
    private val onSaved: (State) -> Unit
) {

    fun load(): State = preferences.getString(KEY_STATE, null)?.let { json.decodeFromString(State.serializer(), it) } ?: State()

    fun save(state: State): Boolean {
        val saved = preferences.edit().putString(KEY_STATE, json.encodeToString(State.serializer(), state)).commit()
        defaultPreferences.edit().apply {
            putString("IABTCF_PurposeConsents", state.purposeConsents())
            putString("IABTCF_PurposeLegitimateInterests", state.purposeLegitimateInterests())
            putString("IABTCF_SpecialFeaturesOptIns", state.specialFeatureOptIns())
            putString("IABTCF_VendorConsents", state.vendorConsents())
            putString("IABTCF_VendorLegitimateInterests", state.vendorLegitimateInterests())
            if (state.consentString != null) putString("IABTCF_TCString", state.consentString) else remove("IABTCF_TCString")
        }.commit()
        onSaved(state)
        return saved
    }

    /**
     * Every choice back to pending.
     */
    fun clear() {
        save(reducerRepository.reset(load()))
    }

    companion object {
        private const val KEY_STATE = "state"
    }
}
