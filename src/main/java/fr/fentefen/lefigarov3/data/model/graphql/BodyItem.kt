/*
 * Represents one block of an article body. type tells which kind of block it is, and the many
 * nullable or defaulted fields hold whatever that kind needs, so most stay empty on any one block.
 */
package fr.fentefen.lefigarov3.data.model.graphql

open class BodyItem(
    var type: BodyItemType = BodyItemType.UNDEFINED,
    var text: String? = null,
    val level: Int = 0,
    val remainingToReadPercent: Int = 0,
    val charsBefore: Int = 0,
    var title: String? = null,
    val url: String? = null,
    val link: Link? = null,
    val id: String?,
    val caption: String?,
    val slides: List<PhotoItem>?,
    val list: List<String>? = null,
    val listType: String? = null,
    val accountId: String?,
    val policyKey: String?,
    val duration: Int = 0,
    var credit: String?,
    val sourceCode: String? = null,
    var image: Image?,
    val broadcastAudiences: List<BroadcastAudience>? = null
) {
    /**
     * True only for the exact, case-sensitive "ORDERED". A null listType or any other value,
     * "ordered" included, gives false.
     */
    fun isListOrdered() = listType == "ORDERED"
}
