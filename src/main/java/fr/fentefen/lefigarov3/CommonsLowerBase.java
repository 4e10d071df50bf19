package fr.fentefen.lefigarov3;

import com.google.gson.Gson;

/**
 * Holders shared by every module of the app, below CommonsBase.
 */
public class CommonsLowerBase {

    // One Gson for the whole app (JSON columns, preferences, push payloads)
    public static Gson sGson = new Gson();
}
