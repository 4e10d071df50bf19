/*
 * Holds a single optional url value read from a response.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class ArticleDetailsTopicResponse(
    val url: String?,
)
