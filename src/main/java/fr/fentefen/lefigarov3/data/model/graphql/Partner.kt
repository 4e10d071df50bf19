/*
 * Partner block whose texts are built from optional parts and recomputed on every read.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import android.text.TextUtils

class Partner(
    val label: String?,
    val link: Link?,
    val photo: PhotoItem?,
    val notice: String?,
    val prefix: String?,
    val noticeSuffix: String?,
) {

    /**
     * Starts from prefix and appends label only when there is no image, with a space between, e.g.
     * "By" and "Shop" give "By Shop".
     */
    val topText: String
        get() {
            var result = prefix ?: ""
            if (TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(label)) {
                if (!TextUtils.isEmpty(result)) {
                    result += " "
                }
                result += label
            }
            return result
        }

    /**
     * True when there is a prefix or an image; a label alone doesn't count, even though topText
     * can show it.
     */
    fun isSomethingForTop(): Boolean {
        return !TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(imageUrl)
    }

    /**
     * Adds notice after a space, then noticeSuffix after ". ", each separator only if text already
     * exists, e.g. "A", "B", "C" give "A B. C".
     */
    val bottomText: String
        get() {
            var result = prefix ?: ""
            if (!TextUtils.isEmpty(notice)) {
                if (!TextUtils.isEmpty(result)) {
                    result += " "
                }
                result += notice
            }
            if (!TextUtils.isEmpty(noticeSuffix)) {
                if (!TextUtils.isEmpty(result)) {
                    result += ". "
                }
                result += noticeSuffix
            }
            return result
        }

    val imageUrl: String?
        get() = photo?.image?.url

    val linkUrl: String?
        get() = link?.url


}
