package fr.fentefen.lefigarov3.data.model.agora.helper

/**
 * Where the purchase was started from: the page url and the source name.
 */
class PurchaseInnerData(
        val url: String?,
        val source: String
)
