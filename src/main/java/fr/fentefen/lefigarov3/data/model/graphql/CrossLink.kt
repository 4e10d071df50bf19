/*
 * Plain holder for a linked article's title, URL and premium flag.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class CrossLink(
    val title: String,
    val url: String,
    val isPremium: Boolean
)
