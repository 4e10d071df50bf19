package fr.fentefen.lefigarov3.utils;

import android.content.Context;
import android.database.Cursor;

import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

public class ArticleUtils extends UtilsBase {

    /**
     * Returns the category row with that _id. Returns null when the context is null, no row
     * matches, or the query throws. Errors are passed to the application when it implements
     * LeFenbelixApplicationInterface.
     */
    public static Category getGraphQLCategory(Context context, long categoryId) {
        Category result = null;
        Cursor cursor = null;
        try {
            if (context != null) {
                cursor = context.getContentResolver().query(ArticleDatabaseContract.CategoryEntry.INSTANCE.getCONTENT_URI(), null, "_id = ?", new String[]{String.valueOf(categoryId)}, null);
                if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                    result = Category.newInstance(cursor);
                }
            }
        } catch (Exception e) {
            if (context.getApplicationContext() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface)context.getApplicationContext()).handleException(e);
            }
        } finally {
            // Runs on every path, so the cursor is closed even after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }
}
