package fr.fentefen.lefigarov3.data.model.graphql.helper

/**
 * Response of the resource-by-id and resource-by-url queries.
 */
class SingleArticleResponse(val data: ResourceData?) {

    class ResourceData(val resource: ResourceResponse?)
}
