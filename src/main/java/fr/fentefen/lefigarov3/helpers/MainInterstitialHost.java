package fr.fentefen.lefigarov3.helpers;

/**
 * An activity that hosts the main interstitial (MainInterstitial) and is told whether it was shown.
 */
public interface MainInterstitialHost {

    void interstitialDisplayed();

    /**
     * fromBackgroundDownload is true for the request made when the host was created, false for a
     * later one (MainInterstitial passes its mIsFromStart).
     */
    void interstitialFailed(boolean fromBackgroundDownload);
}
