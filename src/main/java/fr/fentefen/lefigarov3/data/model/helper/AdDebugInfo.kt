/*
 * Keeps the details of one ad request and renders them as a multi-line text block for debugging.
 * Only the time, method and ad unit are always printed. Each other field is added only when it has
 * content.
 */
package fr.fentefen.lefigarov3.data.model.helper

import android.text.TextUtils
import fr.fentefen.lefigarov3.CommonsBase
import java.util.Date

class AdDebugInfo(private val time: Long, private val method: String,
                  private val adUnit: String, private val responseInfo: String?,
                  private var failInfo: String?, private var keywords: String?,
                  private var adSizes: String?, private var contentUrl: String?,
                  private var loadingTime: Long) {

    /**
     * The text is rebuilt on every read, and the order of the optional lines is fixed by the code
     * below, not by the constructor's parameter order.
     */
    val string: String get() {
        // The header is the request time, formatted with CommonsBase.ARTICLE_WS_DATA_FORMAT,
        // followed by the method and ad unit lines.
        var result = "" +
                CommonsBase.ARTICLE_WS_DATA_FORMAT.format(Date(time)) +
                "\nMethod: " + method +
                "\nAdUnit: " + adUnit
        if (!TextUtils.isEmpty(responseInfo)) {
            result += "\nResponse info: $responseInfo"
        }
        if (!TextUtils.isEmpty(keywords)) {
            result += "\nKeywords: $keywords"
        }
        if (!TextUtils.isEmpty(adSizes)) {
            result += "\nAdSizes: $adSizes"
        }
        if (!TextUtils.isEmpty(failInfo)) {
            result += "\nFail info: $failInfo"
        }
        if (!TextUtils.isEmpty(contentUrl)) {
            result += "\nContent url: $contentUrl"
        }
        // A loading time of zero or less is left out, so 0 cannot be told apart from an unmeasured
        // value.
        if (loadingTime > 0) {
            result += "\nLoading time: $loadingTime"
        }
        return result
    }
}
