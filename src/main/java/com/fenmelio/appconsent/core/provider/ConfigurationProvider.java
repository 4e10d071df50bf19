/*
 * Keeps the latest HelloReply in memory and mirrors it as JSON in SharedPreferences, so a new
 * instance restores it during construction.
 */
package com.fenmelio.appconsent.core.provider;

import android.content.SharedPreferences;

import com.fenmelio.appconsent.core.model.api.proto.HelloReply;

import kotlinx.serialization.json.Json;

/**
 * The last hello reply from the collector, kept across starts so the notice works offline.
 */
public class ConfigurationProvider {

    private static final String KEY_HELLO_REPLY = "hello_reply";

    private final SharedPreferences mPreferences;
    private final Json mJson;
    private HelloReply mHelloReply;

    public ConfigurationProvider(SharedPreferences preferences, Json json) {
        mPreferences = preferences;
        mJson = json;
        // A reply stored by an earlier run is decoded at once; with none stored, getHelloReply
        // returns null until setHelloReply runs.
        String stored = preferences.getString(KEY_HELLO_REPLY, null);
        if (stored != null) {
            mHelloReply = json.decodeFromString(HelloReply.Companion.serializer(), stored);
        }
    }

    public HelloReply getHelloReply() {
        return mHelloReply;
    }

    public void setHelloReply(HelloReply helloReply) {
        mHelloReply = helloReply;
        // apply() writes asynchronously, but the field above is already updated, so reads see the
        // new reply immediately.
        mPreferences.edit().putString(KEY_HELLO_REPLY, mJson.encodeToString(HelloReply.Companion.serializer(), helloReply)).apply();
    }
}
