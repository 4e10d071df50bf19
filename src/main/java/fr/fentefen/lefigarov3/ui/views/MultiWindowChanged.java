package fr.fentefen.lefigarov3.ui.views;

/**
 * Told when its activity is shown in multi-window mode (UtilsBase.handleMultiWindows).
 */
public interface MultiWindowChanged {
    void multiWindowHasChanged();
}
