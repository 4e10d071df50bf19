/*
 * Builds a BroadcastAudience from the viewer count, percentage, program and channel. A missing
 * program or title gives an empty title, and a missing channel logo or logo url gives an empty
 * channel string.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.BroadcastAudience

class BroadcastAudienceResponse(
    val viewers: Int = 0,
    val program: ProgramResponse?,
    val channel: ChannelResponse?,
    val percentage: Float = 0f,
) {
  val broadcastAudience: BroadcastAudience
    get() {
      var title = ""
      var channel = ""
      if (program != null) {
        title = program.title ?: ""
      }
      if (this.channel?.logo != null) {
        channel = this.channel.logo.url ?: ""
      }
      return BroadcastAudience(viewers, percentage, title, channel)
    }
}
