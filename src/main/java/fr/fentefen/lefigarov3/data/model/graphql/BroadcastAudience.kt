package fr.fentefen.lefigarov3.data.model.graphql

/**
 * One channel's audience for a program: viewers, share in percent and the channel logo.
 */
class BroadcastAudience(
    val viewers: Int,
    val percentage: Float,
    val programName: String,
    val channelLogoUrl: String,
)
