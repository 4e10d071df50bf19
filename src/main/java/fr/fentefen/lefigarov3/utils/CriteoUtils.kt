package fr.fentefen.lefigarov3.utils

import android.content.Context

/**
 * Criteo header bids per ad side (the AdsCommons side index), read by AdsUtils.handleExternalAd as
 * the keys crt_displayUrl and crt_cpm. No Criteo SDK is in the build, so no bid is ever made and
 * every side answers null.
 */
object CriteoUtils {

    private val bids = HashMap<Int, Map<String, String>>()

    fun initialize(context: Context) {
        bids.clear()
    }

    fun getAdInfo(side: Int): Map<String, String>? {
        return bids[side]
    }
}
