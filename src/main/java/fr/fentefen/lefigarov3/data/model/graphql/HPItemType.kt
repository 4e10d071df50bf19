/*
 * Kinds of home-page item, each mapped through Gson's SerializedName to its JSON value, so
 * HPItem.type can be rebuilt from json_data. HPItem also stores the constant name separately as
 * json_type. isSingleArticleType is true for 13 constants and false for the rest. Changing a
 * SerializedName value means rows already saved with the old value no longer map to that constant.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import com.google.gson.annotations.SerializedName

enum class HPItemType(val isSingleArticleType: Boolean) {
    @SerializedName("Emphasis")
    EMPHASIS(true),
    @SerializedName("First")
    FIRST(true),
    @SerializedName("NormalWithoutPhoto")
    NORMAL_WITHOUT_PHOTO(true),
    @SerializedName("Normal")
    NORMAL(true),
    @SerializedName("Link")
    LINK(false),
    @SerializedName("AdSlot")
    AD_SLOT(false),
    @SerializedName("Weather")
    WEATHER(false),

    @SerializedName("Flash")
    FLASH(true),

    @SerializedName("GameApp")
    GAME_APP(false),

    @SerializedName("RateMe")
    RATE_ME(false),

    @SerializedName("DynamicElectionWidget")
    DYNAMIC_ELECTION_WIDGET(false),

    @SerializedName("Favourite")
    FAVOURITE(false),

    @SerializedName("BottomAds")
    BOTTOM_ADS(false),

    /**
     * The JSON value here differs from the constant name, so json_type holds ZOOM while json_data
     * holds the serialized value.
     */
    @SerializedName("Ensemble")
    ZOOM(false),
    @SerializedName("ZoomPartner")
    ZOOM_PARTNER(false),

    @SerializedName("PelliculeSingle")
    PELLICULE_SINGLE(true),
    @SerializedName("PelliculeMulti")
    PELLICULE_MULTI(false),

    @SerializedName("Poll")
    POLL(false),

    @SerializedName("EventPush")
    EVENT_PUSH(false),

    @SerializedName("NoSearchResult")
    NO_SEARCH_RESULT(false),

    @SerializedName("SearchLoading")
    SEARCH_LOADING(false),

    @SerializedName("TopicFirstItem")
    TOPIC_FIRST_ITEM(false),
    @SerializedName("TopicFirstItemMagazine")
    TOPIC_FIRST_ITEM_MAGAZINE(false),

    @SerializedName("EventFirstItem")
    EVENT_FIRST_ITEM(true),
    @SerializedName("EventNormal")
    EVENT_NORMAL(true),

    @SerializedName("EnsebleFirstItem")
    ENSEMBLE_FIRST_ITEM(true),
    @SerializedName("EnsebleMainItem")
    ENSEMBLE_MAIN_ITEM(true),
    @SerializedName("EnsebleNormalItem")
    ENSEMBLE_NORMAL_ITEM(true),
    @SerializedName("EnsebleMoreItems")
    ENSEMBLE_MORE_ITEMS(false),

    /**
     * From here on, several JSON values repeat the constant name instead of using the camel-case
     * form above.
     */
    @SerializedName("ZOOM_SINGLE_ITEM")
    ZOOM_SINGLE_ITEM(true),

    @SerializedName("GALLERY_SINGLE_ITEM")
    GALLERY_SINGLE_ITEM(true),

    @SerializedName("ASTRO_IN_HP")
    ASTRO_IN_HP(false),

    @SerializedName("SUBSCRIBE_SPECIAL_OFFER")
    SUBSCRIBE_SPECIAL_OFFER(false),

    @SerializedName("")
    UNDEFINED(false),
}
