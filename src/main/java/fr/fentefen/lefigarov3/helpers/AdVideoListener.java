package fr.fentefen.lefigarov3.helpers;

/**
 * Told by AdVideo when its ad break is over (played, skipped or failed), so the content may start.
 */
public interface AdVideoListener {

    void adFinished();
}
