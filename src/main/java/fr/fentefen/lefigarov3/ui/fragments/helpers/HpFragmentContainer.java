package fr.fentefen.lefigarov3.ui.fragments.helpers;

/**
 * A screen around a feed that downloads the feed itself.
 */
public interface HpFragmentContainer {

    void makeDownload();

    String getSearchTag();

    String getLabel();

    void itemsRefreshed();
}
