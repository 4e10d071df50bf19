/*
 * Media of a story slide: video or image url, playback flags, texts.
 */
package fr.fentefen.lefigarov3.data.model.gazette.graphql

class GazetteMedia(
    val videoUrl: String?,
    val imageUrl: String?,
    val loop: Boolean,
    val sound: Boolean,
    val sourceCode: String?,
    val credit: String?,
    val caption: String?,
)
