package fr.fentefen.lefigarov3.data.model.gazette.graphql

/**
 * The "go further" link of a slide, from GraphQL goFurther.
 */
class GazetteRelatedArticle(
    val title: String?,
    val url: String?,
)
