/*
 * Groups ingredient lines under a title in a mutable list.
 */
package fr.fentefen.lefigarov3.data.model.graphql.recipe

class Ingredient(
        val title: String,
        val ingredients: ArrayList<String>)
