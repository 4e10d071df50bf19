package fr.fentefen.lefigarov3.data.model.graphql

/**
 * The article's main section, from GraphQL mainSection; stored in the main_section column.
 */
class Section(
    val name: String?,
    val url: String?,
)
