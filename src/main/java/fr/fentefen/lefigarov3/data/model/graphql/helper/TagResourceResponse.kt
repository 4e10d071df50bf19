package fr.fentefen.lefigarov3.data.model.graphql.helper

/**
 * Response of the tag query.
 */
class TagResourceResponse(val data: TagData?) {

    class TagData(val tagResources: TagResource?)
}
