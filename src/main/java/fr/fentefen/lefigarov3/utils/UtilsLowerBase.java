/*
 * Low-level helpers for cursors, cache directories, bitmap files and string flags, with no shared
 * state.
 */
package fr.fentefen.lefigarov3.utils;

import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

public class UtilsLowerBase {

    /**
     * Reads every column of the cursor's current row as a string; null values are skipped because
     * Hashtable rejects nulls.
     */
    public static Hashtable<String, String> getHashtable(Cursor cursor) {
        Hashtable<String, String> contentValues = new Hashtable<>();
        for (String key : cursor.getColumnNames()) {
            String value = cursor.getString(cursor.getColumnIndex(key));
            if (value != null) {
                contentValues.put(key, value);
            }
        }
        return contentValues;
    }

    /**
     * Removes one level only: each direct child is deleted, then the directory itself, which
     * File.delete removes only once it is empty.
     */
    public static void removeDirectory(File file) {
        if (file != null && file.isDirectory() && file.listFiles() != null) {
            for (File toRemove : file.listFiles()) {
                toRemove.delete();
            }
            file.delete();
        }
    }

    /**
     * Deletes direct children last modified more than maxAgeDays days ago; 0 removes everything
     * older than now, and a negative value does nothing. Example: 7 removes files untouched for
     * over a week.
     */
    public static void removeFiles(File file, int maxAgeDays) {
        if (file != null && file.isDirectory() && file.listFiles() != null && maxAgeDays >= 0) {
            for (File toRemove : file.listFiles()) {
                if (toRemove.lastModified() < (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(maxAgeDays))) {
                    toRemove.delete();
                }
            }
        }
    }

    public static void saveBitmapToFile(Bitmap bitmap, File file) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 0.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        byte[] byteArray = stream.toByteArray();

        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(byteArray);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for exactly "1"; "true", "01" and null all give false.
     */
    public static boolean getBooleanFromString(String value) {
        return value != null && value.equals(String.valueOf(1));
    }
}
