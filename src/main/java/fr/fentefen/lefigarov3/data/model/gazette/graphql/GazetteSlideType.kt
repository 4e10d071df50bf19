package fr.fentefen.lefigarov3.data.model.gazette.graphql

/**
 * type is matched against the slide media's __typename; POLL is given by a valid poll.
 */
enum class GazetteSlideType(val type: String) {
    PHOTO("Photo"),
    VIDEO("Video"),
    HTML("Html"),
    POLL("Poll"),
    UNDEFINED(""),
}
