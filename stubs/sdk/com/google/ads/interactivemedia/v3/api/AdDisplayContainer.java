// Stand-in for the IMA ad display container (not served): keeps the view group ads would be shown in.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class AdDisplayContainer {

    private ViewGroup mAdContainer;

    AdDisplayContainer() {
    }

    public void setAdContainer(ViewGroup adContainer) {
        mAdContainer = adContainer;
    }

}
