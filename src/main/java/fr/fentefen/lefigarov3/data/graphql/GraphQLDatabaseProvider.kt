package fr.fentefen.lefigarov3.data.graphql

/**
 * Provider of authority com.fenbelix.figarogolf_graphql over the GraphQL database.
 */
class GraphQLDatabaseProvider : GraphQLAbstractDatabaseProvider() {

    override fun onCreate(): Boolean {
        openHelper = GraphQLDatabaseHelper.getInstance(context!!)
        return true
    }
}
