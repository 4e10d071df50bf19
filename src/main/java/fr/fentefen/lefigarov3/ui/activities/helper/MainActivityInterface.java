package fr.fentefen.lefigarov3.ui.activities.helper;

/**
 * The main screen, as its fragments see it.
 */
public interface MainActivityInterface {

    void openFavourites();
}
