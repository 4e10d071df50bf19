// Stand-in for a Firebase App Indexing entry (not served): a name and a URL.
package com.google.firebase.appindexing;

public interface Indexable {

    class Builder {

        private String mName;
        private String mUrl;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Indexable build() {
            final String name = mName;
            final String url = mUrl;
            return new Indexable() {
                @Override
                public String toString() {
                    return name + " <" + url + ">";
                }
            };
        }
    }
}
