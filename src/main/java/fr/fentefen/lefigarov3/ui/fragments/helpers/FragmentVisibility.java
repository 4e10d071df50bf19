package fr.fentefen.lefigarov3.ui.fragments.helpers;

/**
 * A pager page told when it becomes the visible one.
 */
public interface FragmentVisibility {

    void setFragmentVisible(boolean visible);
}
