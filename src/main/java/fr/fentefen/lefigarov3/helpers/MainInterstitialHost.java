package fr.fentefen.lefigarov3.helpers;

/**
 * An activity that hosts the main interstitial (MainInterstitial) and is told whether it was shown.
 */
public interface MainInterstitialHost {

    void interstitialDisplayed();

    /**
     * fromBackgroundDownload is false for the request made when the host was created, true for a
     * later one.
     */
    void interstitialFailed(boolean fromBackgroundDownload);
}
