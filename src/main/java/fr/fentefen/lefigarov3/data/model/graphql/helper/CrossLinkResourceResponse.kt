/*
 * Flattens the nested cross-linking payload (data, then crosslinking, then crosslinking again)
 * into a plain list of CrossLink values, building a new list on every read of crossLinks.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.CrossLink

class CrossLinkResourceResponse
/**
 * Default constructor.
 *
 * @param data
 * source data
 */
(val data: CrossLinkResponse?) {

    inner class CrossLinkResponse(val crosslinking: CrossLinkInnerResponse?)

    inner class CrossLinkInnerResponse(val crosslinking: List<CrossLinkItemResponse>?)

    /**
     * Getter for cross link data.
     *
     * @return list of cross link
     */
    val crossLinks: List<CrossLink>
        get() {
            val crossLinks = ArrayList<CrossLink>()
            val items = data?.crosslinking?.crosslinking
            /**
             * A null anywhere along the chain gives an empty list. An item is kept only when
             * isPremium is non-null and both title and url are non-empty, so a blank item is
             * skipped while its neighbours are still added.
             */
            items?.forEach { crossLinkItemResponse ->
                if (crossLinkItemResponse?.isPremium != null && crossLinkItemResponse.title?.isNotEmpty() == true
                        && crossLinkItemResponse.url?.isNotEmpty() == true) {
                    crossLinks.add(CrossLink(
                            crossLinkItemResponse.title,
                            crossLinkItemResponse.url,
                            crossLinkItemResponse.isPremium))
                }
            }

            return crossLinks
        }
}
