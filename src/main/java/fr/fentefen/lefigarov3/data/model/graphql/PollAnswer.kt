package fr.fentefen.lefigarov3.data.model.graphql

/**
 * One answer of a poll, from GraphQL answers.
 */
class PollAnswer(
    val id: String,
    val text: String?,
)
