/*
 * Represents a news section that Gson reads from server JSON and that is stored as a database row.
 * newInstance rebuilds one from the current cursor row, and getContentValues produces the column
 * values to write back. The column keys match between the two, except that update_timestamp is
 * written but not read back.
 */
package fr.fentefen.lefigarov3.data.model.graphql;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import fr.fentefen.lefigarov3.utils.UtilsLowerBase;

import java.util.Map;

public class Category {

    /**
     * The JSON key "databaseId" fills id, which is also the "_id" column.
     */
    @SerializedName("databaseId")
    private long id;
    /**
     * The JSON string "id" is kept apart from the numeric id, as server_id.
     */
    @SerializedName("id")
    private String serverId;
    private String name;
    @SerializedName("visibleInMenu")
    private boolean isVisible;
    @SerializedName("pos")
    private long position;
    private long userPosition;
    private boolean isChosen;
    private String rankingType;
    private boolean isMaUne;
    private boolean isPushSubscribe;

    private String domain;
    private String url;

    private boolean isTopic;

    /**
     * transient keeps both timestamps out of Gson reading and writing, so they come only from the
     * database or the setters.
     */
    private transient long updateTimestamp;
    private transient long dateUpdated;

    public Category() {

    }

    /**
     * Copies the current cursor row through a map whose values are cast to String. A missing key
     * leaves the default (0, null or the parsed flag). Long.valueOf and Long.parseLong throw
     * NumberFormatException on text that is not numeric.
     */
    public static Category newInstance(Cursor cursor) {
        Category category = new Category();
        Map ht = UtilsLowerBase.getHashtable(cursor);

        String value = (String) ht.get("_id");
        if (value != null) {
            category.setId(Long.valueOf(value));
        }
        category.setServerId((String) ht.get("server_id"));
        category.setName((String) ht.get("name"));

        value = (String) ht.get("date_updated");
        if (value != null) {
            category.setDateUpdated(Long.valueOf(value));
        }

        value = (String) ht.get("chosen");
        // Each flag column goes through UtilsLowerBase.getBooleanFromString, whether the value is
        // present or not.
        category.setIsChosen(UtilsLowerBase.getBooleanFromString(value));

        value = (String) ht.get("is_ma_une");
        category.setIsMaUne(UtilsLowerBase.getBooleanFromString(value));

        value = (String) ht.get("is_topic");
        category.setTopic(UtilsLowerBase.getBooleanFromString(value));

        value = (String) ht.get("is_visible");
        category.setVisible(UtilsLowerBase.getBooleanFromString(value));

        value = (String) ht.get("push_subscribe");
        category.setIsPushSubscribe(UtilsLowerBase.getBooleanFromString(value));

        value = (String) ht.get("user_position");
        // Here an empty string is skipped as well as null, unlike "_id" and "date_updated", which
        // only skip null.
        if (!TextUtils.isEmpty(value)) {
            category.setUserPosition(Long.parseLong(value));
        }

        value = (String) ht.get("position");
        if (!TextUtils.isEmpty(value)) {
            category.setPosition(Long.parseLong(value));
        }

        category.setRankingType((String) ht.get("ranking_type"));
        category.setUrl((String) ht.get("url"));

        category.setDomain((String) ht.get("domain"));

        return category;
    }

    /**
     * Builds values for every column written by this class. Each boolean is put as a Boolean, and
     * null strings are stored as null.
     */
    public ContentValues getContentValues() {
        ContentValues val = new ContentValues();

        // An id of 0 is left out so that an insert gets its "_id" from the database rather than 0.
        if (getId() != 0) {
            val.put("_id", getId());
        }
        val.put("server_id", getServerId());
        val.put("name", getName());
        val.put("position", getPosition());
        val.put("chosen", isChosen());
        val.put("is_ma_une", isMaUne());
        val.put("is_topic", isTopic());
        val.put("is_visible", isVisible());
        val.put("push_subscribe", isPushSubscribe());
        val.put("user_position", getUserPosition());
        val.put("domain", getDomain());
        val.put("url", getUrl());
        val.put("ranking_type", getRankingType());
        val.put("update_timestamp", getUpdateTimestamp());
        val.put("date_updated", getDateUpdated());
        return val;
    }

    public long getDateUpdated() {
        return dateUpdated;
    }

    public String getDomain() {
        return domain;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getPosition() {
        return position;
    }

    public String getRankingType() {
        return rankingType;
    }

    public String getServerId() {
        return serverId;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public String getUrl() {
        return url;
    }

    public long getUserPosition() {
        return userPosition;
    }

    public boolean isChosen() {
        return isChosen;
    }

    public boolean isMaUne() {
        return isMaUne;
    }

    public boolean isPushSubscribe() {
        return isPushSubscribe;
    }

    public boolean isTopic() {
        return isTopic;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setDateUpdated(long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsChosen(boolean isChosen) {
        this.isChosen = isChosen;
    }

    public void setIsMaUne(boolean isMaUne) {
        this.isMaUne = isMaUne;
    }

    public void setIsPushSubscribe(boolean isPushSubscribe) {
        this.isPushSubscribe = isPushSubscribe;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setRankingType(String rankingType) {
        this.rankingType = rankingType;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setTopic(boolean topic) {
        isTopic = topic;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserPosition(long userPosition) {
        this.userPosition = userPosition;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    /**
     * True only when the id equals this one fixed value.
     */
    public boolean isPremium() {
        return id == 74100;
    }
}
