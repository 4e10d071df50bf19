/*
 * Pairs an optional title and subtitle with a raw position string, which is resolved on each read
 * to the first PositionType whose getName() equals it, else NOT_DEFINED.
 */
package fr.fentefen.lefigarov3.data.model.gazette.graphql

import fr.fentefen.lefigarov3.data.model.gazette.PositionType

class GazetteTextLayer(
    private val position: String?,
    val title: GazetteText?,
    val subtitle: GazetteText?
) {

    val positionType: PositionType
        get() {
            var type = PositionType.NOT_DEFINED
            for (t in PositionType.values()) {
                if (t.getName() == position) {
                    type = t
                    break
                }
            }
            return type
        }
}
