/*
 * Wraps a resource's last modification time and its GraphQL type name.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class DataResourceInfo(val resourceInfo: ResourceInfo?) {

    class ResourceInfo(
        val modifiedAt: String?,
        val __typename: String?,
    )
}
