/*
 * Fixed set of three sibling apps. Each holds a drawable icon id, an Android package name, a
 * domain label, a display name and a preference key, all set once by the constructor and read
 * through the getters.
 */
package fr.fentefen.lefigarov3.data.model;

import fr.fentefen.articledetails.R;

public enum OtherApps {

    /**
     * Constructor arguments in order are icon, package name, domain, display name and preference
     * key.
     */
    MADAME(R.drawable.article_madame_icon,
            "com.lefigaro.madamefigaro",
            "MADAME",
            "Madame Fenbelix",
            "com.fenbelix.figarogolf.settings.madame_article"),

    S24(R.drawable.article_s24_icon,
            "com.sport24.android",
            "SPORT",
            "Sport24",
            "com.fenbelix.figarogolf.settings.s24_article"),

    TV_MAG(R.drawable.article_tvmag_icon,
            "com.fenbelix.tvmag.fr",
            "TVMAG",
            "TV Magazine",
            "com.fenbelix.figarogolf.settings.tvmag_article");

    private int iconId;
    private String packageName;
    private String domain;
    private String appName;
    private String prefName;


    OtherApps(int iconId, String packageName, String domain, String appName, String prefName) {
        this.iconId = iconId;
        this.packageName = packageName;
        this.domain = domain;
        this.appName = appName;
        this.prefName = prefName;
    }

    public String getAppName() {
        return appName;
    }

    public String getDomain() {
        return domain;
    }

    public int getIconId() {
        return iconId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPrefName() {
        return prefName;
    }
}
