// Stand-in for the IMA ad error event (not served): carries the reason the stand-in loader gives.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final String mMessage;

    AdErrorEvent(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "AdErrorEvent{" + mMessage + "}";
    }
}
