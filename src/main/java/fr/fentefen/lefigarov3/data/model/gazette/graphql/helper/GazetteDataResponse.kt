/*
 * Unwraps the resource's gazette, giving null when the resource is missing or incomplete.
 */
package fr.fentefen.lefigarov3.data.model.gazette.graphql.helper

import fr.fentefen.lefigarov3.data.model.gazette.graphql.Gazette

class GazetteDataResponse(private val resource: GazetteResourceResponse?) {

    val gazette: Gazette?
        get() = resource?.gazette
}
