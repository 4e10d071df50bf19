package fr.fentefen.lefigarov3.data.model.gazette;

/**
 * Position of a story slide's text layer; getName() is the value sent by the server.
 */
public enum PositionType {
    TOP("top"),
    CENTER("center"),
    BOTTOM("bottom"),
    NOT_DEFINED("");

    private final String name;

    PositionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
