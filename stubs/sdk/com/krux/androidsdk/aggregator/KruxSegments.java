// Stand-in for the Krux audience-segments callback (not served).
package com.krux.androidsdk.aggregator;

public interface KruxSegments {

    void getSegments(String segments);
}
