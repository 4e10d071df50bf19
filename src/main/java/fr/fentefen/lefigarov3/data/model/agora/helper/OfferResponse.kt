package fr.fentefen.lefigarov3.data.model.agora.helper

/**
 * An offer the user holds; slug names its premium level.
 */
class OfferResponse(
        val slug: String
)
