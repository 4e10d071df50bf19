package fr.fentefen.lefigarov3.data.model.graphql

/**
 * A signed author of an article or a comment; stored with the article in json_data.
 */
class Author(
    val type: AuthorType,
    val name: String?,
    val id: String?,
)
