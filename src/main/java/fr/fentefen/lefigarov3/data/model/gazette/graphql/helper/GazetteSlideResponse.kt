/*
 * Converts one slide node into a GazetteSlide, or null when its type resolves to UNDEFINED, so
 * that the resource can drop it.
 */
package fr.fentefen.lefigarov3.data.model.gazette.graphql.helper

import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteRelatedArticle
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlide
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlideType
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteTextLayer
import fr.fentefen.lefigarov3.data.model.graphql.Poll

class GazetteSlideResponse(
    private val goFurther: GazetteRelatedArticle?,
    private val textsLayer: GazetteTextLayer?,
    private val media: GazetteMediaResponse?,
    private val resource: PollResponse?
) {
    val slide: GazetteSlide?
        get() {
            val poll: Poll? = resource?.poll
            // A valid poll takes precedence over any media, so a slide with both becomes POLL;
            // otherwise the media's validated type decides, and missing media means UNDEFINED.
            var type =
                if (poll != null) GazetteSlideType.POLL else media?.type ?: GazetteSlideType.UNDEFINED

            return if (type != GazetteSlideType.UNDEFINED) {
                GazetteSlide(
                    slideType = type,
                    relatedArticle = goFurther,
                    textLayer = textsLayer,
                    media = media?.getMedia(),
                    poll = poll
                )
            } else {
                null
            }
        }
}
