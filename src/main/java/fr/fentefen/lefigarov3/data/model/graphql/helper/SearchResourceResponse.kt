package fr.fentefen.lefigarov3.data.model.graphql.helper

/**
 * Response of the search query.
 */
class SearchResourceResponse(val data: SearchData?) {

    class SearchData(val search: SearchResource?)
}
