package fr.fenbelix.pleiads.data.model;

/**
 * Background of the page, of a brick or of a button: a colour such as "#FFFFFF".
 */
public class Background {

    private String color;

    /*
     * Getters
     */
    public String getColor() {
        return color;
    }
}
