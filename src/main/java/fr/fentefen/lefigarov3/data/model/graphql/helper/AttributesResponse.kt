/*
 * Carries iframe attribute strings that BodyItemResponse uses to build embed markup. The defaults
 * equal the literal attributes in its src-only fallback.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

class AttributesResponse(
    val width: String = "500",
    val height: String = "417",
    val style: String = "border:none;overflow:hidden",
    val scrolling: String = "no",
    val frameborder: String = "0",
    val allowtransparency: String = "true",
    val allow: String = "encrypted-media",
)
