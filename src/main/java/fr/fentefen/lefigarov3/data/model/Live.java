/*
 * Gson-mapped live-stream entry. accountId and policyKey are read from the "bc_account_id" and
 * "bc_policyKey" keys. Apart from getStatMap, the getters return the fields unchanged.
 */
package fr.fentefen.lefigarov3.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Live {

    private String image;
    private String backtrack;
    @SerializedName("bc_account_id")
    private String accountId;
    @SerializedName("bc_policyKey")
    private String policyKey;
    private String title;
    private String key;
    private FocusPoint focusPoint;

    public String getAccountId() {
        return accountId;
    }

    public String getBacktrack() {
        return backtrack;
    }

    public FocusPoint getFocusPoint() {
        return focusPoint;
    }

    public String getImage() {
        return image;
    }

    public String getKey() {
        return key;
    }

    public String getPolicyKey() {
        return policyKey;
    }

    /**
     * Builds a new HashMap on each call with url, article_title and graphql_id taken from
     * backtrack, title and key. Fields missing from the JSON end up as null values.
     */
    public Map<String, Object> getStatMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("url", backtrack);
        map.put("article_title", title);
        map.put("graphql_id", key);
        return map;
    }

    public String getTitle() {
        return title;
    }
}
