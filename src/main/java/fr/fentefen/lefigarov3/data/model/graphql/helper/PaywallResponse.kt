/*
 * Holds paywall text and two integer counts, each field given a default.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class PaywallResponse(
    val text: String = "",
    val remainingToReadPercent: Int = 0,
    val charsBefore: Int = 0
)
