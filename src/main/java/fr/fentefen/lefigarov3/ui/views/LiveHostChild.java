package fr.fentefen.lefigarov3.ui.views;

/**
 * A screen that shows a live box over the bottom of its feed.
 */
public interface LiveHostChild {

    boolean isLiveVisible();
}
