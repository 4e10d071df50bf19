/*
 * Lists the layout names a ranked element can carry and the home-page item type each one maps to.
 * The Gson names let the enum deserialize from those strings. The type field repeats them for
 * manual matching, as ProfileResponse does. Four layouts map to EMPHASIS, one maps to
 * NORMAL_WITHOUT_PHOTO, and the rest, DEFAULT included, map to NORMAL.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper

import com.google.gson.annotations.SerializedName
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType

enum class RankedElementLayoutType(val type: String, val hpItemType: HPItemType) {
    @SerializedName("MEDIUM_TITLE_BIG_PHOTO")
    MEDIUM_TITLE_BIG_PHOTO("MEDIUM_TITLE_BIG_PHOTO", HPItemType.EMPHASIS),

    @SerializedName("BIG_TITLE_WITHOUT_PHOTO")
    BIG_TITLE_WITHOUT_PHOTO("BIG_TITLE_WITHOUT_PHOTO", HPItemType.EMPHASIS),

    @SerializedName("BIG_TITLE_BIG_PHOTO")
    BIG_TITLE_BIG_PHOTO("BIG_TITLE_BIG_PHOTO", HPItemType.EMPHASIS),

    @SerializedName("MEDIUM_TITLE_RIGHT_PHOTO")
    MEDIUM_TITLE_RIGHT_PHOTO("MEDIUM_TITLE_RIGHT_PHOTO", HPItemType.NORMAL),

    @SerializedName("MEDIUM_TITLE_LEFT_PHOTO")
    MEDIUM_TITLE_LEFT_PHOTO("MEDIUM_TITLE_LEFT_PHOTO", HPItemType.NORMAL),

    @SerializedName("LINK")
    LINK("LINK", HPItemType.NORMAL),

    /**
     * This is the only layout that maps to NORMAL_WITHOUT_PHOTO.
     */
    @SerializedName("MEDIUM_TITLE_WITHOUT_PHOTO")
    MEDIUM_TITLE_WITHOUT_PHOTO("MEDIUM_TITLE_WITHOUT_PHOTO", HPItemType.NORMAL_WITHOUT_PHOTO),

    @SerializedName("MADAME_VIDEO")
    MADAME_VIDEO("MADAME_VIDEO", HPItemType.NORMAL),

    @SerializedName("MADAME_DIAPORAMA")
    MADAME_DIAPORAMA("MADAME_DIAPORAMA", HPItemType.EMPHASIS),

    @SerializedName("")
    DEFAULT("", HPItemType.NORMAL)
}
