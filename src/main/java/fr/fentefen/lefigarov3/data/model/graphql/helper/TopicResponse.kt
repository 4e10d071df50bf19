package fr.fentefen.lefigarov3.data.model.graphql.helper

/**
 * A topic has the shape of a section: headline, standfirst, media and a ranking.
 */
class TopicResponse(val topic: SectionResponse)
