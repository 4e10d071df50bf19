package fr.fenbelix.pleiads.data.model;

/**
 * Page header. When it lies over the content, the first brick gets no top margin.
 */
public class Header {

    private boolean isOverContent;

    /*
     * Others
     */
    public boolean isOverContent() {
        return isOverContent;
    }
}
