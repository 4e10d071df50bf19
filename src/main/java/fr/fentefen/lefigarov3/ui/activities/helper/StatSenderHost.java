package fr.fentefen.lefigarov3.ui.activities.helper;

/**
 * A screen whose tab fragments skip their page stat while something covers them.
 */
public interface StatSenderHost {

    boolean isOverlayed();
}
