/*
 * Event record whose start and end dates arrive in seconds. formatDate must run exactly once
 * before isCurrentlyOngoing or isValid, because both compare those dates with
 * System.currentTimeMillis.
 */
package fr.fentefen.lefigarov3.data.model;

import android.text.TextUtils;

public class Event {

    private String topic;
    private String title;
    private String info;
    private String button;
    private String image;
    private long endDate;
    private long startDate;
    private int position = -1;

    /**
     * Converts the values to milliseconds in place. A second call multiplies again, for example
     * 1000 becomes 1000000 and then 1000000000.
     */
    public void formatDate() {
        endDate *= 1000;
        startDate *= 1000;
    }

    public String getButton() {
        return button;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getImage() {
        return image;
    }

    public String getInfo() {
        return info;
    }

    public int getPosition() {
        return position;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }

    public String getTopic() {
        return topic;
    }

    /**
     * Both bounds are strict, so at exactly startDate or endDate the event does not count as
     * ongoing.
     */
    public boolean isCurrentlyOngoing() {
        long timestamp = System.currentTimeMillis();
        return timestamp > startDate && timestamp < endDate;
    }

    /**
     * An event needs a non-empty topic and title, an end date still in the future and a position
     * of 0 or more. The default position of −1 makes an event that has no position invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(topic) && !TextUtils.isEmpty(title) && System.currentTimeMillis() < endDate && position >= 0;
    }
}
