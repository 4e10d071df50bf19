/*
 * Picks the Brightcove policy key for a media or body item. The item's own non-empty key wins.
 * Otherwise the key is looked up in a dedicated preferences file, with the account id as the entry
 * key.
 */
package fr.fentefen.lefigarov3.ui.utils;

import android.content.Context;
import android.text.TextUtils;

import fr.fentefen.lefigarov3.data.model.graphql.BodyItem;
import fr.fentefen.lefigarov3.data.model.graphql.Media;

/**
 * Brightcove policy keys: the media's own key, else the key stored for its account from the
 * configuration (CategoryUtils.proceedWithConfiguration).
 */
public class MediaUtils {

    private static final String POLICY_KEYS_PREFERENCES = "com.fenbelix.figarogolf.policy_keys";

    /**
     * media must not be null, since both of its getters are called.
     */
    public static String getPolicyKeyByMediaOrAccountId(Context context, Media media) {
        return getPolicyKey(context, media.getPolicyKey(), media.getAccountId());
    }

    public static String getPolicyKeyByBodyItemOrAccountId(Context context, BodyItem bodyItem) {
        return getPolicyKey(context, bodyItem.getPolicyKey(), bodyItem.getAccountId());
    }

    /**
     * With key "k", "k" is returned directly. With an empty key and account "42", the value stored
     * under "42" is returned, or null if there is none. With an empty key and a null account, the
     * empty or null key comes back unchanged.
     */
    private static String getPolicyKey(Context context, String policyKey, String accountId) {
        if (!TextUtils.isEmpty(policyKey) || accountId == null) {
            return policyKey;
        }
        return context.getSharedPreferences(POLICY_KEYS_PREFERENCES, Context.MODE_PRIVATE).getString(accountId, null);
    }
}
