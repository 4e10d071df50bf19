/*
 * Reads the modification time and GraphQL type name from a resource-info payload that may be
 * missing at any level.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import android.text.TextUtils
import fr.fentefen.lefigarov3.utils.UtilsBase

class ResourceInfoResponse(val data: DataResourceInfo?) {

    val modifiedTimestamp: Long
        get() = if (!TextUtils.isEmpty(data?.resourceInfo?.modifiedAt) ) {
            UtilsBase.getTimeMillisFromDateNew(data?.resourceInfo?.modifiedAt)
        } else {
            0L
        }


    val type: String? get() {
        return data?.resourceInfo?.__typename
    }
}
