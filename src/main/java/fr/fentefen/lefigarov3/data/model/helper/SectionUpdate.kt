package fr.fentefen.lefigarov3.data.model.helper

import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

/**
 * Implemented by a section screen so a card can ask to refresh (action 1) or remove (action 2) the
 * items of its type.
 */
interface SectionUpdate {
    fun updateSection(type: HPItemType, action: Int)
}
