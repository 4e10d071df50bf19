package fr.fentefen.lefigarov3.data.graphql;

/**
 * Implemented by the application that owns the GraphQL database.
 */
public interface GraphQLDatabaseInterface {
    GraphQLAbstractDatabaseHelper getGraphQLDatabase();
}
