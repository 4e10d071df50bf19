/*
 * Image URL with size; imageRatio is width/height, e.g. 1200 and 800 give 1.5, otherwise 0.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class Image(
    val url: String,
    val width: Int = 0,
    val height: Int = 0,
) {
    val imageRatio: Float
        get() {
            if (width > 0 && height > 0) {
                return width.toFloat() / height
            }
            return 0f
        }
}
