/*
 * Converts one structured body element from the response into the app's BodyItem model. The
 * constructor forwards most fields to the BodyItem superclass with zero paywall values and no
 * audiences. The bodyItems getter reads __typename and rewrites text, title, url or sourceCode by
 * item type. It then applies paywall values and returns a new BodyItem. Unknown types give an
 * empty list, so BodyResponse drops them. Reading bodyItems also mutates this object: thumbnail
 * data replaces image and credit, and LINK items replace title.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import android.text.Html
import android.text.TextUtils

import com.google.gson.annotations.SerializedName

import fr.fentefen.lefigarov3.data.model.graphql.BodyItem
import fr.fentefen.lefigarov3.data.model.graphql.BodyItemType
import fr.fentefen.lefigarov3.data.model.graphql.BroadcastAudience
import fr.fentefen.lefigarov3.data.model.graphql.Image
import fr.fentefen.lefigarov3.data.model.graphql.Link
import fr.fentefen.lefigarov3.data.model.graphql.PhotoItem

class BodyItemResponse(
    @SerializedName("__typename") val wsType: String?,
    type: BodyItemType,
    text: String?,
    title: String?,
    level: Int = 0,
    url: String?,
    id: String?,
    link: Link?,
    caption: String?,
    slides: List<PhotoItem>?,
    list: List<String>?,
    listType: String?,
    accountId: String?,
    policyKey: String?,
    duration: Int = 0,
    credit: String?,
    sourceCode: String?,
    val thumbnail: ThumbnailResponse?,
    val prefix: String?,
    val paywall: PaywallResponse?,
    val src: String?,
    val script: String?,
    val permalink: String?,
    val iframe: IframeResponse?,
    val items: List<BodyItemResponse>?,
    val audiences: List<BroadcastAudienceResponse>?,
    image: Image?,
) : BodyItem(
    type,
    text,
    level,
    0,
    0,
    title,
    url,
    link,
    id,
    caption,
    slides,
    list,
    listType,
    accountId,
    policyKey,
    duration,
    credit,
    sourceCode,
    image,
    null
) {

  private fun getBodyItemType(): BodyItemType {
    // Matches on __typename, not on the constructor's type argument, which only reaches the
    // superclass.
    return BodyItemType.entries.firstOrNull { it.type == wsType } ?: BodyItemType.UNDEFINED
  }

/**
 * Null audiences stay null. An empty list maps to an empty list, with one BroadcastAudience per
 * entry otherwise.
 */
private fun getBroadcastAudience(): List<BroadcastAudience>? {
    if (audiences != null) {
      val audienceList = mutableListOf<BroadcastAudience>()
      for (audience in audiences) {
        audienceList.add(audience.broadcastAudience)
      }
      return audienceList
    }
    return null
  }

  val bodyItems: List<BodyItem>
    get() {
      val items = mutableListOf<BodyItem>()
      // Runs before any type check, so even items of unknown type have their image and credit
      // overwritten, and the change persists on this object.
      if (thumbnail != null) {
        image = thumbnail.image
        credit = thumbnail.credit
      }
      val bodyItemType: BodyItemType = getBodyItemType()
      var text = text
      var sourceCode = sourceCode
      var url = url
      if (bodyItemType != BodyItemType.UNDEFINED) {
        if (bodyItemType == BodyItemType.LINK) {
          // For LINK, the visible text becomes the HTML-stripped title, and the stripped prefix
          // becomes the new title.
          text = Html.fromHtml(title).toString().trim()
          title = Html.fromHtml(prefix).toString().trim()
        } else if (bodyItemType == BodyItemType.FACEBOOK) {
          // Cases are tried in order: iframe src with attributes, then src alone with fixed
          // attributes, then a post-plugin iframe built from permalink. If none applies,
          // sourceCode is left as received.
          if (!TextUtils.isEmpty(iframe?.src) && iframe?.attributes != null) {
            sourceCode =
                ("<div class=\"fig-embed\"><iframe src=\"" +
                    iframe.src +
                    "\" width=\"" +
                    iframe.attributes.width +
                    "\" height=\"" +
                    iframe.attributes.height +
                    "\" style=\"" +
                    iframe.attributes.style +
                    "\" frameborder=\"" +
                    iframe.attributes.frameborder +
                    "\" scrolling=\"" +
                    iframe.attributes.scrolling +
                    "\" allowtransparency=\"" +
                    iframe.attributes.allowtransparency +
                    "\" allow=\"" +
                    iframe.attributes.allow +
                    "\"> </iframe> </div>")
          } else if (!TextUtils.isEmpty(iframe?.src)) {
            sourceCode =
                ("<div class=\"fig-embed\"><iframe src=\"" +
                    iframe?.src +
                    "\" width=\"500\" height=\"417\" style=\"border:none;overflow:hidden\" frameborder=\"0\" scrolling=\"no\" allowtransparency=\"true\" allow=\"encrypted-media\"> </iframe> </div>")
          } else if (!TextUtils.isEmpty(permalink)) {
            sourceCode =
                ("<div class=\"fig-embed\"><iframe src=\"" +
                    "https://www.facebook.com/plugins/post.php?href=" +
                    permalink +
                    "&width=500" +
                    "\" width=\"500\" height=\"417\" style=\"border:none;overflow:hidden\" frameborder=\"0\" scrolling=\"no\" allowtransparency=\"true\" allow=\"encrypted-media\"> </iframe> </div>")
          }
        } else if (bodyItemType == BodyItemType.TWEET || bodyItemType == BodyItemType.INSTAGRAM) {
          if (!TextUtils.isEmpty(script)) {
            // The script is appended to any existing sourceCode, with a null sourceCode treated as
            // empty.
            sourceCode = sourceCode.orEmpty() + script
          }
        } else if (bodyItemType == BodyItemType.TABLE && !TextUtils.isEmpty(text)) {
          // This wraps the text as it was before any paywall replacement, because paywall text is
          // applied afterwards.
          sourceCode = "<table>$text</table>"
        } else if (bodyItemType == BodyItemType.VIDEO_WEBVIEW && !TextUtils.isEmpty(src)) {
          // For VIDEO_WEBVIEW, a non-empty src replaces the url.
          url = src
        }
        // Paywall text overrides the type-specific text for every known type, including the LINK
        // text set above.
        if (paywall != null) {
          if (paywall.text != null) {
            text = paywall.text!!
          }
        }
        // A known type produces exactly one item. Missing paywall values become 0 for both
        // remaining percent and chars before.
        items.add(
            BodyItem(
                bodyItemType,
                text,
                level,
                paywall?.remainingToReadPercent ?: 0,
                paywall?.charsBefore ?: 0,
                title,
                url,
                link,
                id,
                caption,
                slides,
                list,
                listType,
                accountId,
                policyKey,
                duration,
                credit,
                sourceCode,
                image,
                getBroadcastAudience(),
            )
        )
      }
      return items
    }
}
