package fr.fenbelix.pleiads.data.model;

/**
 * Height of a brick or a button. The type "screen" reads the value as a fraction of the screen
 * height (0.5 is half the screen); any other type reads it in dp. A value of 0 or less means no
 * height is set.
 */
public class Height {

    public static final String TYPE_SCREEN = "screen";

    private String type;
    private float value;

    /*
     * Getters
     */
    public String getType() {
        return type;
    }

    public float getValue() {
        return value;
    }
}
