/*
 * Media description that bodyItem turns into a BodyItem of the type mapped from MediaType. It
 * passes along id, caption, slides, account and policy keys, duration, credit and image, and
 * yields null when type is null.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class Media(
    val type: MediaType?,
    val credit: String?,
    val caption: String?,
    val id: String?,
    val accountId: String?,
    val policyKey: String?,
    val duration: Int = 0,
    val slideShow: List<PhotoItem>?,
    val image: Image?,
) {
    val bodyItem: BodyItem?
        get() = if (type != null) {
            BodyItem(type.bodyItemType, id = id,
                caption = caption, slides = slideShow,
                accountId = accountId, policyKey = policyKey, duration = duration, credit = credit, image = image)
        } else {
            null
        }
}
