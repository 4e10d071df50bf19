/*
 * Turns a map of journalist records keyed by id into a flat list of JOURNALIST authors. The
 * authors getter walks the map keys and skips null entries. It builds each Author from the
 * record's own signature and id, not from the map key. A null data or null map gives an empty
 * list.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import fr.fentefen.lefigarov3.data.model.graphql.Author
import fr.fentefen.lefigarov3.data.model.graphql.AuthorType

class AuthorsMigrationResponse(val data: DataJournalistInfo?) {
  val authors: List<Author>
    get() {
      val authorList = ArrayList<Author>()
      if (data?.journalistsInfosFromEidosIds != null) {
        val authorIds = data.journalistsInfosFromEidosIds.keys
        for (authorId in authorIds) {
          if (data.journalistsInfosFromEidosIds[authorId] != null) {
            val authorJournalistInfo = data.journalistsInfosFromEidosIds[authorId]
            authorList.add(authorJournalistInfo!!.author)
          }
        }
      }
      return authorList
    }

  class DataJournalistInfo(
      val journalistsInfosFromEidosIds: Map<String, AuthorJournalistInfo>?
  )

  class AuthorJournalistInfo(val id: String, val signature: String) {
    val author: Author
      get() {
        return Author(AuthorType.JOURNALIST, signature, id)
      }
  }
}
