/*
 * A cross link from the server: title, url and a nullable premium flag.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class CrossLinkItemResponse(
    val title: String?,
    val url: String?,
    val isPremium: Boolean?,
)
