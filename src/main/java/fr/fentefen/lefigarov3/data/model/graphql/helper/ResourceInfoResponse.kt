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


    fun getType(): String? {
        return data?.resourceInfo?.__typename
    }
}
