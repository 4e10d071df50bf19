package fr.fentefen.lefigarov3.data.model

/**
 * The point of an image that must stay visible when it is cropped, as fractions of its size.
 */
class FocusPoint(
        val x: Float,
        val y: Float
)
