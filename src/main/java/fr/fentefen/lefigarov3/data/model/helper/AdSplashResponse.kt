/*
 * Models a list of ad splash campaigns, each with a date range and a list of assets.
 */
package fr.fentefen.lefigarov3.data.model.helper

import fr.fentefen.lefigarov3.data.model.FocusPoint

class AdSplashResponse (val data: List<Campaign>){

    /**
     * Being an inner class, each Campaign holds a reference to an enclosing AdSplashResponse and
     * can only be built through one.
     */
    inner class Campaign(
            val id: Long,
            val name: String,
            val startDate: Long,
            val endDate: Long,
            val assets: List<Asset>
    )

    inner class Asset(
            val url: String,
            val type: String,
            val md5: String,
            val focusPoint: FocusPoint?
    )

}
