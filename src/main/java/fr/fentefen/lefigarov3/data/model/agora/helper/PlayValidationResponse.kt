package fr.fentefen.lefigarov3.data.model.agora.helper

/**
 * id is the transaction id of a validated purchase.
 */
class PlayValidationResponse(
        val id: String?
)
