package fr.fentefen.lefigarov3.data.model.sms;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a conversation story: its author, its text, an optional media, and the side it
 * is shown on.
 */
public class SmsMessage {

    public enum MediaType {
        @SerializedName("text")
        TEXT,
        @SerializedName("image")
        IMAGE,
        @SerializedName("embed")
        EMBED,
        @SerializedName("gif")
        GIF,
        @SerializedName("brightcove")
        BRIGHTCOVE
    }

    public static class Author {
        private String name;
        private String imageUrl;
        private String colorBackground;
        private String colorText;

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getColorBackground() {
            return colorBackground;
        }

        public String getColorText() {
            return colorText;
        }
    }

    /**
     * url is the image or video address, data the embed code or the video id; mediaRatio is
     * width / height.
     */
    public static class Media {
        private String url;
        private String data;
        private float mediaRatio;

        public String getUrl() {
            return url;
        }

        public String getData() {
            return data;
        }

        public float getMediaRatio() {
            return mediaRatio;
        }
    }

    private Author author;
    private String text;
    private MediaType mediaType;
    private Media media;
    private boolean left;

    public Author getAuthor() {
        return author;
    }

    public String getText() {
        return text;
    }

    /**
     * A message without media is a text message.
     */
    public MediaType getMediaType() {
        return mediaType != null ? mediaType : MediaType.TEXT;
    }

    public Media getMedia() {
        return media;
    }

    public boolean isLeft() {
        return left;
    }
}
