// Stand-in for the IMA "ads manager loaded" event (not served); never sent by the stand-in loader.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {

    AdsManager getAdsManager();
}
