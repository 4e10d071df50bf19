package fr.fentefen.lefigarov3.ui.fragments.helpers;

/**
 * A tab fragment that sends its page stat when its tab is shown.
 */
public interface StatsSender {

    void sendStat();
}
