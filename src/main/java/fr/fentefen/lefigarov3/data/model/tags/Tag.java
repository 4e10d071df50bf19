/*
 * Gson-filled tag read from the keys "tagvalue" and "tagtopic", plus a url.
 */
package fr.fentefen.lefigarov3.data.model.tags;

import com.google.gson.annotations.SerializedName;

public class Tag {

    @SerializedName("tagvalue")
    private String name;
    @SerializedName("tagtopic")
    private String topicName;
    private String url;

    public String getName() {
        return name;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getUrl() {
        return url;
    }
}
