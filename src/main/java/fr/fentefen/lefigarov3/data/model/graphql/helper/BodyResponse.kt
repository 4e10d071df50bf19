/*
 * Flattens the structured body list into BodyItems by concatenating each element's bodyItems in
 * order. Null parts give an empty list, and unknown element types contribute nothing.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import com.google.gson.annotations.SerializedName

import fr.fentefen.lefigarov3.data.model.graphql.BodyItem

class BodyResponse(
    @SerializedName("structured") val parts: List<BodyItemResponse>?
) {
  val bodyParts: List<BodyItem>
    get() {
      val bodyParts: MutableList<BodyItem> = ArrayList()
      if (parts != null) {
        for (bodyItem in parts) {
          bodyParts.addAll(bodyItem.bodyItems)
        }
      }
      return bodyParts
    }
}
