package fr.fentefen.lefigarov3.data.model.helper

import fr.fentefen.lefigarov3.data.model.Comment

/**
 * Response of the comments and replies queries. Without data the count is 0 and the list empty.
 */
class CommentsResponse(val data: DataInternal?) {

    val commentsCount: Int
        get() = data?.commentCount ?: 0

    val comments: List<Comment>
        get() = data?.commentsResult ?: ArrayList()
}
