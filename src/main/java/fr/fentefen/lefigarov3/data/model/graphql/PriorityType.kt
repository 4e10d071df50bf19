package fr.fentefen.lefigarov3.data.model.graphql

/**
 * type is matched against the GraphQL priority. value indexes the flash title colours and fonts
 * {normal, hot, very hot}, so UNDEFINED shows as normal.
 */
enum class PriorityType(val type: String, val value: Int) {
    NORMAL("NORMAL", 0),
    HOT("HOT", 1),
    VERY_HOT("VERY_HOT", 2),
    UNDEFINED("", 0),
}
