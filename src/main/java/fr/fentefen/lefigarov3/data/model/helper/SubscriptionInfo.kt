/*
 * Holds a subscription's name and currency, with its price as text and as a Long.
 */
package fr.fentefen.lefigarov3.data.model.helper

class SubscriptionInfo(
        val name: String,
        val currency: String,
        val price: String,
        val longPrice: Long)
