package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Image

/**
 * Holds one channel entry. Any field may be null, and isTnt is false when the caller leaves it
 * out.
 */
class ChannelResponse
/**
 * inits channel response
 *
 * @param name
 * name of channel
 * @param url
 * url
 * @param logo
 * image of logo
 * @param isTnt
 * is this 'Tnt' mode
 */
(
        /**
         * getter of the name
         */
        val name: String?,
        /**
         * getter of the url
         */
        val url: String?,
        /**
         * getter of the logo
         */
        val logo: Image?,
        /**
         * getter of the tnt
         */
        val isTnt: Boolean = false)
