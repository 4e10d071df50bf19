/*
 * Holds one channel's audience figures (title, viewer count, percentage). The logo sits in a
 * nested object and is read flat through getLogo, which returns null when that object is absent.
 */
package fr.fentefen.lefigarov3.data.model.audience;

public class SingleChannel {

    private class InnerChannel {
        private String logo;
    }

    private double percentage;
    private String title;
    private int viewers;
    private InnerChannel channel;

    public String getLogo() {
        return channel != null ? channel.logo: null;
    }

    public double getPercentage() {
        return percentage;
    }

    public String getTitle() {
        return title;
    }

    public int getViewers() {
        return viewers;
    }
}
