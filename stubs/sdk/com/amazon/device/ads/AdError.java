// Stand-in for the Amazon Publisher Services error (not served): the reason a bid request got no bid.
package com.amazon.device.ads;

public class AdError {

    private final String mMessage;

    AdError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "AdError{" + mMessage + "}";
    }
}
