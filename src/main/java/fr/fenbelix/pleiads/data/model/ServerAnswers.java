package fr.fenbelix.pleiads.data.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Body posted to the survey host: the page id, the brick id, the user id and the answers by pool
 * id.
 */
public class ServerAnswers {

    private String id, brickId, userId;
    private Map<String, String> answers = new HashMap<>();

    /*
     * Getters
     */
    public Map<String, String> getAnswers() {
        return answers;
    }

    /*
     * Setters
     */
    public void setBrickId(String brickId) {
        this.brickId = brickId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
