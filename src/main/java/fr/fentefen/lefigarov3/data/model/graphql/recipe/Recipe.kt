/*
 * Carries recipe data: nullable text fields, integer times, rating and vote count, and nullable
 * lists of advice, ingredient groups and steps.
 */
package fr.fentefen.lefigarov3.data.model.graphql.recipe

import fr.fentefen.lefigarov3.data.model.graphql.BodyItem

class Recipe(
        val category: String?,
        val difficulty: String?,
        val servings: String?,
        val prepTime: Int,
        val cookTime: Int,
        val advice: List<BodyItem>?,
        val ingredients: List<Ingredient>?,
        val instruction: List<Step>?,
        val relatedCategories: List<String>?,
        val chef: String?,
        val rating: Int,
        val voteCount: Int,
        val partner: String?)
