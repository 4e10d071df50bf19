/*
 * Holds a call-to-action target as a type string and a url. The type maps to a TYPE that also
 * supplies the name used for statistics.
 */
package fr.fenbelix.pleiads.data.model;

import android.text.TextUtils;

public class CTA {

    private String type, url;

    /*
     * Getters
     */

    public String getStatType() {
        return getType().getStatType();
    }

    public TYPE getType() {
        TYPE finalType = TYPE.UNDEFINED;

        // No empty check is needed here: a null type equals no constant, and an empty one matches
        // UNDEFINED, so both give UNDEFINED.
        for (TYPE typeIte : TYPE.values()) {
            if (typeIte.getType().equals(type)) {
                finalType = typeIte;
                break;
            }
        }

        return finalType;
    }

    public String getUrl() {
        return url;
    }

    /*
     * Others
     */
    public boolean isValid() {
        // A CTA is valid only with a known type and a non-empty url. Note that INTERNAL reports
        // its stat type as applink.
        return (getType() != TYPE.UNDEFINED && !TextUtils.isEmpty(url));
    }

    /*
     * Enum
     */
    public enum TYPE {
        INTERNAL("internal_id", "applink"), DEEPLINK("deeplink", "deeplink"), URL("url", "url"), UNDEFINED("", "");

        private String type, statType;

        TYPE(String type, String statType) {
            this.type = type;
            this.statType = statType;
        }

        public String getStatType() {
            return statType;
        }

        public String getType() {
            return type;
        }
    }
}
