/*
 * Wraps a comment query result and flattens it into a list of Comment objects.
 */
package fr.fentefen.lefigarov3.data.model.helper

import fr.fentefen.lefigarov3.data.model.Comment

class DataInternal(
        val commentCount: Int = 0,
        val comments: List<CommentInternal>?,
        val commentReplies: List<CommentInternal>?) {

    /**
     * Top-level comments take priority: replies are used only when comments is null. A non-null
     * empty comments list gives an empty result even if replies exist.
     */
    val commentsResult: List<Comment>
        get() {
            val result = ArrayList<Comment>()
            if (comments != null) {
                for (comment in comments) {
                    result.add(comment.comment)
                }
            } else if(commentReplies != null) {
                for (comment in commentReplies) {
                    result.add(comment.comment)
                }
            }
            return result
        }
}
