/*
 * Starts the login, subscription, logout and web view screens with explicit intents, passing the
 * caller's values as extras under "type", "login_from" and "url".
 */
package fr.fentefen.lefigarov3.utils;

import android.content.Context;
import android.content.Intent;

import fr.fentefen.lefigarov3.ui.activities.LoginCreateSubscriptionActivity;
import fr.fentefen.lefigarov3.ui.activities.LoginWebViewActivity;
import fr.fentefen.lefigarov3.ui.activities.LogoutWebViewActivity;
import fr.fentefen.lefigarov3.ui.activities.WebViewActivity;

public class BaseActivityHelper {

    public static void openLoginCreateSubscriptionActivity(Context context, int fromId) {
        Intent intent = new Intent(context, LoginCreateSubscriptionActivity.class);
        intent.putExtra("login_from", fromId);
        context.startActivity(intent);
    }

    /**
     * Both type and fromId are sent as int extras, so the receiver must read them as ints.
     */
    public static void openLoginWebViewActivity(Context context, int type, int fromId) {
        Intent intent = new Intent(context, LoginWebViewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("login_from", fromId);
        context.startActivity(intent);
    }

    public static void openLogoutWebViewActivity(Context context) {
        Intent intent = new Intent(context, LogoutWebViewActivity.class);
        context.startActivity(intent);
    }

    public static void openWebViewActivity(Context context, String url, String type) {
        // Without a network connection, toast 1 is shown and no activity starts.
        if (!UtilsBase.isNetworkAvailable(context)) {
            UtilsBase.showToast(context, 1);
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("type", type);
            context.startActivity(intent);
        }
    }
}
