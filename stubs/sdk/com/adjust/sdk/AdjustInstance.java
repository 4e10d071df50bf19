// Stand-in for the Adjust SDK instance (not served): records nothing.
package com.adjust.sdk;

import android.net.Uri;

public class AdjustInstance {

    AdjustInstance() {
    }

    public void appWillOpenUrl(Uri url) {
    }
}
