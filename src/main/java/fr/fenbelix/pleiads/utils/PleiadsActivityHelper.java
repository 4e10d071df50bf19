package fr.fenbelix.pleiads.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import fr.fenbelix.pleiads.ui.activities.PleiadsActivity;

public class PleiadsActivityHelper {

    /**
     * Opens the page full screen. The id travels as the "pleiads_id" extra that PleiadsActivity
     * reads.
     */
    public static void openPleiadsActivity(Context context, String pleiadsId) {
        Intent intent = new Intent(context, PleiadsActivity.class);
        intent.putExtra("pleiads_id", pleiadsId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
