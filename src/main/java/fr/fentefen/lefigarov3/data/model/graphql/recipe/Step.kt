/*
 * Pairs a step title with an optional list of body items.
 */
package fr.fentefen.lefigarov3.data.model.graphql.recipe

import fr.fentefen.lefigarov3.data.model.graphql.BodyItem

class Step(
        val title: String,
        val items: List<BodyItem>?)
