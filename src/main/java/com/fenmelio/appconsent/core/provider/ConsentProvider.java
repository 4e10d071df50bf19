package com.fenmelio.appconsent.core.provider;

import android.content.SharedPreferences;

import com.fenmelio.appconsent.core.dao.StateDao;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * What the library knows of the user's consent beyond the state: when it was last saved, whether
 * the notice changed since, whether the collector still has to receive it, and the external ids.
 */
public class ConsentProvider {

    private static final String KEY_CONSENT_TIME = "consent_time";
    private static final String KEY_NEED_TO_UPDATE = "need_to_update";
    private static final String KEY_SYNC_NEEDED = "sync_needed";
    private static final String KEY_EXTERNAL_IDS = "external_ids";

    private final SharedPreferences mPreferences;
    private final StateDao mStateDao;

    public ConsentProvider(SharedPreferences preferences, StateDao stateDao) {
        mPreferences = preferences;
        mStateDao = stateDao;
    }

    /**
     * Forgets the saved consent and puts every choice back to pending.
     */
    public void clearConsents() {
        mPreferences.edit().remove(KEY_CONSENT_TIME).remove(KEY_NEED_TO_UPDATE).remove(KEY_SYNC_NEEDED).apply();
        mStateDao.clear();
    }

    /** Wall-clock time of the last save, 0 if none. */
    public long getConsentTime() {
        return mPreferences.getLong(KEY_CONSENT_TIME, 0L);
    }

    public void setConsentTime(long time) {
        mPreferences.edit().putLong(KEY_CONSENT_TIME, time).apply();
    }

    public boolean getNeedToUpdate() {
        return mPreferences.getBoolean(KEY_NEED_TO_UPDATE, false);
    }

    public void setNeedToUpdate(boolean needToUpdate) {
        mPreferences.edit().putBoolean(KEY_NEED_TO_UPDATE, needToUpdate).apply();
    }

    public boolean getSyncNeeded() {
        return mPreferences.getBoolean(KEY_SYNC_NEEDED, false);
    }

    public void setSyncNeeded(boolean syncNeeded) {
        mPreferences.edit().putBoolean(KEY_SYNC_NEEDED, syncNeeded).apply();
    }

    public Map<String, String> getExternalIds() {
        Map<String, String> ids = new HashMap<>();
        try {
            JSONObject json = new JSONObject(mPreferences.getString(KEY_EXTERNAL_IDS, "{}"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                ids.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            // nothing readable stored: no ids
        }
        return ids;
    }

    public void setExternalIds(Map<String, String> externalIds) {
        mPreferences.edit().putString(KEY_EXTERNAL_IDS, new JSONObject(externalIds).toString()).apply();
    }
}
