// Stand-in for the Google Mobile Ads response description (not served); no ad loads, so none is ever made.
package com.google.android.gms.ads;

public final class ResponseInfo {

    private ResponseInfo() {
    }
}
