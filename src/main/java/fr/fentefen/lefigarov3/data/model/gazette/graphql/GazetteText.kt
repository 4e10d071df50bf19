/*
 * Holds a text with its raw animation string, which is resolved on each read to the first
 * AnimationType whose getName() equals it, else NO_ANIMATION.
 */
package fr.fentefen.lefigarov3.data.model.gazette.graphql

import fr.fentefen.lefigarov3.data.model.gazette.AnimationType

class GazetteText(
    val text: String,
    private val animation: String?
) {

    val animationType: AnimationType
        get() {
            var type = AnimationType.NO_ANIMATION
            for (typeItem in AnimationType.values()) {
                if (typeItem.getName() == animation) {
                    type = typeItem
                    break
                }
            }

            return type
        }
}
