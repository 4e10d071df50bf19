package fr.fentefen.lefigarov3.data;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

/**
 * Gets the Pleiads custom-format ads that AdsManager loads, instead of a card in the holder.
 */
public interface PleiadsAdListener {

    void gotPleiads(String pleiadsId, NativeCustomFormatAd nativeCustomFormatAd);
}
