package fr.fenbelix.pleiads.data.model;

/**
 * Styling shared by all the pools of a survey brick, and the message shown once it is sent.
 */
public class PoolProperties {

    private Text checkboxAnswer, editAnswer, errorInfo, question;
    private String checkboxColor, hintColor, poolResponse;

    /*
     * Getters
     */
    public Text getCheckboxAnswer() {
        return checkboxAnswer;
    }

    public String getCheckboxColor() {
        return checkboxColor;
    }

    public Text getEditAnswer() {
        return editAnswer;
    }

    public Text getErrorInfo() {
        return errorInfo;
    }

    public String getHintColor() {
        return hintColor;
    }

    public String getPoolResponse() {
        return poolResponse;
    }

    public Text getQuestion() {
        return question;
    }
}
