package fr.fentefen.lefigarov3.data.model.graphql

/**
 * type is matched against the GraphQL __typename of an author.
 */
enum class AuthorType(val type: String) {
    JOURNALIST("Journalist"),
    USER("User"),
    UNDEFINED(""),
}
