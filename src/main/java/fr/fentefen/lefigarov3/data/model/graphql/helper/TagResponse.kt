/*
 * A tag as returned by the server, holding only its name.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class TagResponse(val name: String)
