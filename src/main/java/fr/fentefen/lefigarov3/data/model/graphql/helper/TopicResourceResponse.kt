/*
 * Exposes a topic's subhead as its name and builds a header item only when a headline exists.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.TopicFirstItem

class TopicResourceResponse(val data: TopicResponse) {

    val name: String?
        get() = data.topic.subhead

    val topicFirstItem: TopicFirstItem?
        get() = if (data.topic.headline == null) null else TopicFirstItem(data.topic.headline, data.topic.standfirst, data.topic.mainMedia)

}
