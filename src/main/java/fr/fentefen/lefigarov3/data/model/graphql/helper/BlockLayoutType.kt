/*
 * Maps layout names from the response to display settings, with Gson binding each constant through
 * its @SerializedName string. The empty string maps to DEFAULT. Every maxElements is unbounded
 * except PELLICULE, which is capped at 4. DEFAULT is the only layout with separateElements true
 * and HPItemType.NORMAL, and TIMELINE alone uses FLASH.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import com.google.gson.annotations.SerializedName

import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

enum class BlockLayoutType(
    val type: String,
    val separateElements: Boolean,
    val maxElements: Int,
    val hpItemType: HPItemType
) {
  @SerializedName("ENSEMBLE")
  ENSEMBLE("ENSEMBLE", false, Integer.MAX_VALUE, HPItemType.ZOOM),
  @SerializedName("STORY")
  STORY("STORY", false, Integer.MAX_VALUE, HPItemType.ZOOM),
  @SerializedName("ZOOM") ZOOM("ZOOM", false, Integer.MAX_VALUE, HPItemType.ZOOM),
  @SerializedName("PELLICULE")
  PELLICULE("PELLICULE", false, 4, HPItemType.PELLICULE_MULTI),
  @SerializedName("PALETTE")
  PALETTE("PALETTE", false, Integer.MAX_VALUE, HPItemType.ZOOM),
  @SerializedName("LIST") LIST("LIST", false, Integer.MAX_VALUE, HPItemType.ZOOM),
  @SerializedName("GALLERY")
  GALLERY("GALLERY", false, Integer.MAX_VALUE, HPItemType.ZOOM),
  @SerializedName("TIMELINE")
  TIMELINE("TIMELINE", false, Integer.MAX_VALUE, HPItemType.FLASH),
  @SerializedName("") DEFAULT("", true, Integer.MAX_VALUE, HPItemType.NORMAL)
}
