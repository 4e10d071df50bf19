/*
 * Packs a purchase token, subscription id, package name and origin data into one object, which is
 * serialized whole with the shared Gson instance into a JSON request body.
 */
package fr.fentefen.lefigarov3.data.model.agora.helper;

import com.google.gson.annotations.SerializedName;

import fr.fentefen.lefigarov3.CommonsLowerBase;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A Play Store subscription purchase sent to the account server for validation, as JSON.
 */
public class PurchaseData {

    private String token;
    /**
     * Explicit snake_case keys for this field and packageName, whatever naming the shared Gson
     * would otherwise apply.
     */
    @SerializedName("subscription_id")
    private String subscriptionId;
    @SerializedName("package_name")
    private String packageName;
    /**
     * Written as a nested JSON object.
     */
    private PurchaseInnerData data;

    public PurchaseData(String token, String subscriptionId, String packageName, PurchaseInnerData data) {
        this.token = token;
        this.subscriptionId = subscriptionId;
        this.packageName = packageName;
        this.data = data;
    }

    public RequestBody getRequestBody() {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), CommonsLowerBase.sGson.toJson(this));
    }
}
