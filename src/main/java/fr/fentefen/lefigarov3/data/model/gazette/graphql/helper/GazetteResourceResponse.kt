/*
 * Builds a Gazette from a resource node only when id, url and headline are all present, otherwise
 * null, and attaches slides that are rebuilt on each read.
 */
package fr.fentefen.lefigarov3.data.model.gazette.graphql.helper

import fr.fentefen.lefigarov3.data.model.gazette.graphql.Gazette
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlide

class GazetteResourceResponse(
    private val id: String?,
    private val url: String?,
    private val headline: String?,
    private val slides: MutableList<GazetteSlideResponse>?
) {

    private val formattedSlides: List<GazetteSlide>
        get() {
            val formatedSlides = mutableListOf<GazetteSlide>()
            // Drops slides whose response yields null, such as UNDEFINED ones; a null slides list
            // gives an empty list, not null.
            slides?.forEach {
                val slide = it.slide
                if (slide != null) {
                    formatedSlides.add(slide)
                }
            }

            return formatedSlides
        }

    val gazette: Gazette?
        get() {
            if (id != null && url != null && headline != null) {
                return Gazette(
                    id = id,
                    url = url,
                    headline = headline,
                    slides = this.formattedSlides
                )
            }
            return null
        }
}
