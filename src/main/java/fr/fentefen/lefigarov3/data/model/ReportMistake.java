/*
 * Holds the four report fields and turns the whole object into a JSON request body using the
 * shared Gson instance. getType is the only field exposed for reading.
 */
package fr.fentefen.lefigarov3.data.model;

import fr.fentefen.lefigarov3.CommonsLowerBase;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A mistake reported on an article, sent as JSON.
 */
public class ReportMistake {

    private String type;
    private String text;
    private String highlightedText;
    private String url;

    public ReportMistake(String type, String text, String highlightedText, String url) {
        this.type = type;
        this.text = text;
        this.highlightedText = highlightedText;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public RequestBody getRequestBody() {
        // The JSON holds this object's fields as sGson maps them, sent with a UTF-8 JSON media
        // type.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), CommonsLowerBase.sGson.toJson(this));
    }
}
