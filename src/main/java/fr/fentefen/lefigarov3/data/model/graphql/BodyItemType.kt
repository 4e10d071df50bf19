/*
 * Names the kinds of article body blocks. Each constant has the same wire name in both its
 * @SerializedName and its type string, so Gson parsing and code that compares type strings agree.
 * Several Kotlin names differ from their wire names, so search by the string when tracing a server
 * value.
 */
package fr.fentefen.lefigarov3.data.model.graphql

import com.google.gson.annotations.SerializedName

/**
 * type repeats the serialized name. Change both together when you add or rename a constant, or
 * parsing and string comparisons will drift apart.
 */
enum class BodyItemType constructor(val type: String) {
    @SerializedName("Paragraph")
    PARAGRAPH("Paragraph"),

    @SerializedName("Heading")
    HEADING("Heading"),

    @SerializedName("Brightcove")
    BRIGHTCOVE("Brightcove"),

    @SerializedName("Link")
    LINK("Link"),

    @SerializedName("CTALink")
    CTALINK("CTALink"),

    @SerializedName("Quote")
    QUOTE("Quote"),

    @SerializedName("Youtube")
    YOUTUBE("Youtube"),

    @SerializedName("Dailymotion")
    DAILYMOTION("Dailymotion"),

    /**
     * The wire name "VideoIframe" maps to VIDEO_WEBVIEW.
     */
    @SerializedName("VideoIframe")
    VIDEO_WEBVIEW("VideoIframe"),

    @SerializedName("FreeHtml")
    FREE_HTML("FreeHtml"),

    @SerializedName("Table")
    TABLE("Table"),

    @SerializedName("Instagram")
    INSTAGRAM("Instagram"),

    @SerializedName("Tweet")
    TWEET("Tweet"),

    @SerializedName("Photo")
    PHOTO("Photo"),

    @SerializedName("Facebook")
    FACEBOOK("Facebook"),

    @SerializedName("Quiz")
    QUIZ("Quiz"),

    @SerializedName("SlideShow")
    SLIDE_SHOW("SlideShow"),

    @SerializedName("TVAudience")
    TV_AUDIENCE("TVAudience"),

    @SerializedName("Frame")
    FRAME("Frame"),

    @SerializedName("ParagraphWithPaywall")
    PARAGRAPH_WITH_PAYWALL("ParagraphWithPaywall"),

    @SerializedName("List")
    LIST("List"),

    /**
     * The wire name "HorizontalRule" maps to DIVIDER.
     */
    @SerializedName("HorizontalRule")
    DIVIDER("HorizontalRule"),

    /**
     * The empty string maps here. This is also the default type of BodyItem.
     */
    @SerializedName("")
    UNDEFINED("")

}
