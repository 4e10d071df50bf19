/*
 * Turns a step's title and optional body into a Step, passing null body parts when the body is
 * null.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.recipe.Step

class RecipeStepResponse(
    val title: String,
    val body: BodyResponse?
) {

    fun getStep(): Step {
        return Step(title, this.body?.bodyParts)
    }
}
