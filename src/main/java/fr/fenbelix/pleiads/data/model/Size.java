package fr.fenbelix.pleiads.data.model;

/**
 * Limits of a text answer. Values of 0 or less mean no limit (characters) or one line (lines).
 */
public class Size {

    private int maxCharacters, maxLines, minCharacters, minLines;

    /*
     * Getters
     */
    public int getMaxCharacters() {
        return maxCharacters;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public int getMinCharacters() {
        return minCharacters;
    }

    public int getMinLines() {
        return minLines;
    }
}
