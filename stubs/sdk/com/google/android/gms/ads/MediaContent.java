// Stand-in for the Google Mobile Ads native media content (not served); no native ad loads, so none is ever made.
package com.google.android.gms.ads;

public interface MediaContent {
}
