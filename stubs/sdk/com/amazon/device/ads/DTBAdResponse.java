// Stand-in for the Amazon Publisher Services bid response (not served); the request stand-in never makes one.
package com.amazon.device.ads;

public interface DTBAdResponse {

    String getDefaultPricePoints();

    String getBidId();

    String getHost();
}
