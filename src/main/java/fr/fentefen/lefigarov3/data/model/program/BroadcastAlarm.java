package fr.fentefen.lefigarov3.data.model.program;

/**
 * A TV programme reminder set from a push: what to show and when the programme runs.
 */
public class BroadcastAlarm {

    private String message;
    private String image;
    private long startTimestamp;
    private long endTimestamp;
    private long programId;

    public BroadcastAlarm(String message, String image, long startTimestamp, long endTimestamp, long programId) {
        this.message = message;
        this.image = image;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.programId = programId;
    }
}
