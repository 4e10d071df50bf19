package fr.fentefen.lefigarov3.ui.activities.helper;

/**
 * A screen with a flash tab the home page's flash card can move to.
 */
public interface FlashHost {

    void moveToFlashTab();
}
