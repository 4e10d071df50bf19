/*
 * Maps a raw author record to an Author by choosing a display name and a type. The author getter
 * takes signature, or else userName. If that is empty, it joins whichever of firstName and
 * lastName are non-empty with a space. The type comes from matching the __typename value against
 * the AuthorType entries.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import android.text.TextUtils

import com.google.gson.annotations.SerializedName

import fr.fentefen.lefigarov3.data.model.graphql.Author
import fr.fentefen.lefigarov3.data.model.graphql.AuthorType

class AuthorResponse(
    @SerializedName("__typename") val type: String,
    val firstName: String?,
    val lastName: String?,
    @SerializedName("username") val userName: String?,
    @SerializedName("signature") val signature: String?,
    val isPremium: Boolean = false,
    val id: String?,
) {

  private val authorType: AuthorType
    get() {
      // An unmatched __typename yields UNDEFINED, which makes author return null.
      return AuthorType.entries.firstOrNull { it.type == type } ?: AuthorType.UNDEFINED
    }

  val author: Author?
    get() {
      var authorName = signature
      if (authorName == null) {
        authorName = userName
      }
      // An empty but non-null signature also reaches this branch. For example, signature null,
      // userName "", firstName "F" and lastName "L" give "F L".
      if (TextUtils.isEmpty(authorName)) {
        if (!TextUtils.isEmpty(firstName)) {
          authorName = firstName
        }
        if (!TextUtils.isEmpty(lastName)) {
          if (TextUtils.isEmpty(authorName)) {
            authorName = lastName
          } else {
            authorName = "$authorName $lastName"
          }
        }
      }
      val authorType = authorType
      // The name is null only when signature and userName are null and no first or last name is
      // set. An empty-string name passes this check and still yields an Author.
      if (authorName == null || authorType == AuthorType.UNDEFINED) {
        return null
      }
      return Author(authorType, authorName, id)
    }
}
