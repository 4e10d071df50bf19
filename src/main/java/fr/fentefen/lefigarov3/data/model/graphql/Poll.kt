/*
 * A poll with an id, a question, answers and an active flag.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class Poll(
    val answers: List<PollAnswer>,
    val isActive: Boolean,
    val id: String,
    val question: String,
)
