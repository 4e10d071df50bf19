// Stand-in for a Firebase App Indexing user action (not served): a type, an object name and its URL.
package com.google.firebase.appindexing;

public interface Action {

    class Builder {

        public static final String VIEW_ACTION = "ViewAction";

        private final String mType;
        private String mName;
        private String mUrl;

        public Builder(String type) {
            mType = type;
        }

        public Builder setObject(String name, String url) {
            mName = name;
            mUrl = url;
            return this;
        }

        public Action build() {
            final String description = mType + " " + mName + " <" + mUrl + ">";
            return new Action() {
                @Override
                public String toString() {
                    return description;
                }
            };
        }
    }
}
