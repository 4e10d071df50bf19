/*
 * Turns a raw comment, with its author response, into the app's Comment model. The result is
 * rebuilt on every access of the comment property.
 */
package fr.fentefen.lefigarov3.data.model.helper

import fr.fentefen.lefigarov3.data.model.Comment
import fr.fentefen.lefigarov3.data.model.graphql.AuthorType
import fr.fentefen.lefigarov3.data.model.graphql.helper.AuthorResponse
import fr.fentefen.lefigarov3.utils.UtilsBase

class CommentInternal(
        val id: String,
        val text: String,
        val createdAt: String,
        val isSelected: Boolean,
        val author: AuthorResponse?,
        val repliesCount: Int) {
    /**
     * createdAt is converted to milliseconds through UtilsBase.getTimeMillisFromDateNew.
     */
    val comment: Comment
        get() {
            return Comment(
                    id,
                    text,
                    author?.author?.name,
                    // 2: journalist, 1: premium author, 0: anyone else
                    when {
                        // The journalist check comes first, so a premium journalist still gets 2.
                        author?.author?.type == AuthorType.JOURNALIST -> 2
                        author?.isPremium == true -> 1
                        else -> 0
                    },
                    UtilsBase.getTimeMillisFromDateNew(createdAt),
                    repliesCount)
        }
}
