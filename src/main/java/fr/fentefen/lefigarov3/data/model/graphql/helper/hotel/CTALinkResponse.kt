package fr.fentefen.lefigarov3.data.model.graphql.helper.hotel

import fr.fentefen.lefigarov3.data.model.graphql.Link

/**
 * The hotel's booking link.
 */
class CTALinkResponse(val link: Link?)
