/*
 * A section with its id, name, url and list of resources.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class MaUneSectionResponse(
    val id: String?,
    val name: String?,
    val url: String?,
    val resourcesContent: List<ResourceResponse>?,
)
