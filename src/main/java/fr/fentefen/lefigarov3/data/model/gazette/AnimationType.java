package fr.fentefen.lefigarov3.data.model.gazette;

/**
 * Text animation of a story slide; getName() is the value sent by the server.
 */
public enum AnimationType {
    NO_ANIMATION("none"),
    TYPE_ON("typeOn");

    private final String name;

    AnimationType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
