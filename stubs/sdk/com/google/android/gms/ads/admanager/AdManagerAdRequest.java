// Stand-in for the Google Ad Manager request (not served): holds the targeting and content URL the code sets.
package com.google.android.gms.ads.admanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdManagerAdRequest {

    private final Map<String, Object> mCustomTargeting;
    private final String mContentUrl;

    private AdManagerAdRequest(Builder builder) {
        mCustomTargeting = Collections.unmodifiableMap(new LinkedHashMap<>(builder.mCustomTargeting));
        mContentUrl = builder.mContentUrl;
    }

    /**
     * In this stub the targeting comes back as a read-only map, unlike Google Ad Manager, whose
     * getter returns a Bundle.
     */
    public Map<String, Object> getCustomTargeting() {
        return mCustomTargeting;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public static class Builder {

        private final Map<String, Object> mCustomTargeting = new LinkedHashMap<>();
        private String mContentUrl;

        public Builder addCustomTargeting(String key, String value) {
            mCustomTargeting.put(key, value);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            if (values != null) {
                mCustomTargeting.put(key, new ArrayList<>(values));
            }
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
