// Stand-in for the IMA SDK settings (not served): keeps the language the code sets.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {

    private String mLanguage;

    public void setLanguage(String language) {
        mLanguage = language;
    }

}
