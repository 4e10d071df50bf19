package fr.fentefen.lefigarov3.helpers;

/**
 * Told by AdsManager when the ad of a holder failed to load.
 */
public interface BannerHostListener {

    void adFailed();
}
