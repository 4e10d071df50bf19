package fr.fentefen.lefigarov3.data.model.graphql

/**
 * type is matched against the GraphQL tickerCategory.
 */
enum class TickerCategoryType(val type: String) {
    UNDEFINED(""),
}
