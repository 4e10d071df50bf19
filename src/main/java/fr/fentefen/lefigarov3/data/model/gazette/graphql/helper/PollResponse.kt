/*
 * Maps a poll resource node to a Poll only when its __typename is exactly "Poll" and its question
 * and answers are present; otherwise poll is null, which the slide treats as no poll.
 */
package fr.fentefen.lefigarov3.data.model.gazette.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Poll
import fr.fentefen.lefigarov3.data.model.graphql.PollAnswer

class PollResponse(
    val __typename: String,
    val id: String,
    val question: String?,
    val isActive: Boolean = false,
    val answers: MutableList<PollAnswer>?
) {
   val poll: Poll?
       get() {
           if (__typename == "Poll" && question != null && answers != null) {
               return Poll(
                   answers = answers,
                   isActive = isActive,
                   id = id,
                   question = question
               )
           }
           return null
       }
}
