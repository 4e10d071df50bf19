package fr.fentefen.lefigarov3.data.model

/**
 * A splash-screen ad campaign as stored in the preferences; both dates are in milliseconds.
 */
class AdSplashCampaign(
        val id: Long,
        val name: String,
        val startDate: Long,
        val endDate: Long,
        val assets: List<AdSplashscreenItem>
)
