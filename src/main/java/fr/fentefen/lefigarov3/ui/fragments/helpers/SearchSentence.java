package fr.fentefen.lefigarov3.ui.fragments.helpers;

/**
 * The search screen around a results feed.
 */
public interface SearchSentence {

    /** The sentence typed, or null while it is too short to search. */
    String isSearchValid();

    void setSearchSentence(String sentence);
}
