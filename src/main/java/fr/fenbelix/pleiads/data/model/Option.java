/*
 * Holds one pool choice as read from the page data (its id, text, link, whether it starts checked
 * and whether it must be checked) plus an error view attached while shown; the checked default and
 * the text can still be changed after loading.
 */
package fr.fenbelix.pleiads.data.model;

import android.view.View;

/**
 * A choice of a checkbox or ticker pool.
 */
public class Option {

    private String id, text, url;
    private boolean isDefaultSet, isMandatory;
    /**
     * Marked transient, so any serialization that honors the keyword skips the view; it stays null
     * until setErrorView is called.
     */
    private transient View errorView;

    /*
     * Getters
     */
    public View getErrorView() {
        return errorView;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    /*
     * Others
     */
    public boolean isDefaultSet() {
        return isDefaultSet;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    /*
     * Setters
     */
    public void setDefaultSet(boolean isDefaultSet) {
        this.isDefaultSet = isDefaultSet;
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    public void setText(String text) {
        this.text = text;
    }
}
