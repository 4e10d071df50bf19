/*
 * Carries a comment's fixed data, set once in the constructor and read through getters, alongside
 * mutable fields with setters that place it in a threaded list.
 */
package fr.fentefen.lefigarov3.data.model;

import java.util.List;

/**
 * One comment or reply. userType is 2 for a journalist, 1 for a premium author, 0 for anyone else.
 * The display state (level, expanded, first and last flags) is set by the comments screen.
 */
public class Comment {

    private String id;
    private String comment;
    private String name;
    private int userType;
    private long timestamp;
    /**
     * Stored as given; it is not kept in step with the size of comments.
     */
    private int repliedCount;

    /**
     * Defaults to 0 until setLevel is called.
     */
    private int level;
    /**
     * Child replies; null until setComments is called.
     */
    private List<Comment> comments;
    /**
     * Each flag defaults to false until its setter runs.
     */
    private boolean expanded;
    private boolean first;
    private boolean lastLevel1;
    private boolean lastLevel2;

    /**
     * Sets only the fixed fields; level, replies and flags keep their defaults.
     */
    public Comment(String id, String comment, String name, int userType, long timestamp, int repliedCount) {
        this.id = id;
        this.comment = comment;
        this.name = name;
        this.userType = userType;
        this.timestamp = timestamp;
        this.repliedCount = repliedCount;
    }

    public String getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public String getName() {
        return name;
    }

    public int getUserType() {
        return userType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getRepliedCount() {
        return repliedCount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<Comment> getComments() {
        return comments;
    }

    /**
     * Stores the list passed in, not a copy, so later changes to that list show through
     * getComments.
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isLastLevel1() {
        return lastLevel1;
    }

    public void setLastLevel1(boolean lastLevel1) {
        this.lastLevel1 = lastLevel1;
    }

    public boolean isLastLevel2() {
        return lastLevel2;
    }

    public void setLastLevel2(boolean lastLevel2) {
        this.lastLevel2 = lastLevel2;
    }
}
