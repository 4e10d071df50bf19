/*
 * Converts an article record between a database row and ContentValues, using the same eleven
 * column names in both directions. newInstance reads the row through UtilsLowerBase.getHashtable,
 * where every column arrives as a string. It copies the text columns directly, converts
 * "restricted" with UtilsLowerBase.getBooleanFromString, and parses the four numeric columns only
 * when they hold text. getContentValues writes every field back under the matching key, so a
 * loaded object can be stored again under the same schema.
 */
package fr.fentefen.lefigarov3.data.graphql;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import fr.fentefen.lefigarov3.utils.UtilsLowerBase;

import java.util.Hashtable;

public class WearArticleBase {
    private String id;
    private String url;
    private String defaultImage;
    private boolean isRestricted;
    private String title;
    private String subTitle;
    private String text;
    private int position;
    private long categoryId;
    private long dateCreated;
    private long updateTimestamp;

    /**
     * Numeric columns that are null or "" are skipped, so their fields keep the Java default of 0.
     * A value that is present but not a number makes parseInt or parseLong throw
     * NumberFormatException, which this method does not catch.
     */
    public static WearArticleBase newInstance(Cursor cursor) {
        Hashtable<String, String> table = UtilsLowerBase.getHashtable(cursor);
        WearArticleBase article = new WearArticleBase();
        article.setId(table.get("_id"));
        article.setUrl(table.get("url"));
        article.setDefaultImage(table.get("default_image"));
        article.setTitle(table.get("title"));
        article.setSubTitle(table.get("sub_title"));
        article.setText(table.get("text"));
        article.setRestricted(UtilsLowerBase.getBooleanFromString(table.get("restricted")));
        String sPosition = table.get("position");
        // TextUtils.isEmpty is true for both null and "". A position of "5" sets 5, while a
        // missing or empty position leaves 0.
        if (!TextUtils.isEmpty(sPosition)) {
            article.setPosition(Integer.parseInt(sPosition));
        }
        String categoryId = table.get("category_id");
        if (!TextUtils.isEmpty(categoryId)) {
            article.setCategoryId(Long.parseLong(categoryId));
        }
        String dateCreated = table.get("date_created");
        if (!TextUtils.isEmpty(dateCreated)) {
            article.setDateCreated(Long.parseLong(dateCreated));
        }
        String updateTimestamp = table.get("update_timestamp");
        if (!TextUtils.isEmpty(updateTimestamp)) {
            article.setUpdateTimestamp(Long.parseLong(updateTimestamp));
        }
        return article;
    }

    public long getCategoryId() {
        return categoryId;
    }

    /**
     * Every key is put on each call, including numeric fields that were never set. Those are
     * written as 0 rather than left out, so a stored row always carries all eleven columns.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", id);
        contentValues.put("url", url);
        contentValues.put("default_image", defaultImage);
        // Stored as a Boolean value, while newInstance reads it back as a string passed through
        // getBooleanFromString.
        contentValues.put("restricted", isRestricted);
        contentValues.put("title", title);
        contentValues.put("sub_title", subTitle);
        contentValues.put("text", text);
        contentValues.put("position", position);
        contentValues.put("category_id", categoryId);
        contentValues.put("date_created", dateCreated);
        contentValues.put("update_timestamp", updateTimestamp);
        return contentValues;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRestricted() {
        return isRestricted;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRestricted(boolean restricted) {
        isRestricted = restricted;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
