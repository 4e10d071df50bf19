/*
 * A story image from the server response; its url may be null.
 */
package fr.fentefen.lefigarov3.data.model.gazette.graphql.helper

class GazetteImageResponse(val url: String?)
