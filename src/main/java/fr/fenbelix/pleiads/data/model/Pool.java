/*
 * Models one survey question with its type, a text answer or a list of options, and a mandatory
 * flag. getStatus checks the current answer and returns one of the status constants.
 * getServerAnswer turns the same answer into the string that is sent back: the text for TEXT, or
 * the ids of the set options for TICKER and CHECKBOX.
 */
package fr.fenbelix.pleiads.data.model;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import java.util.List;

public class Pool {

    private Answer answer;
    private List<Option> options;
    private String question, id, type;
    private boolean isMandatory;
    /**
     * Marked transient, so serializers that honour the modifier, such as Gson, skip this view.
     */
    private transient View errorView;

    /**
     * Pool status definitions.
     */
    public static final int OK = 0;
    public static final int EMPTY = 1;
    public static final int TOO_SHORT = 2;
    public static final int NOT_MAIL = 3;

    /*
     * Getters
     */

    public Answer getAnswer() {
        return answer;
    }

    public View getErrorView() {
        return errorView;
    }

    public String getId() {
        return id;
    }

    public List<Option> getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * Depending on the type of the question, server answer differs :
     * - TEXT -> Give the text if there is one
     * - CHECKBOX / TICKER -> Give in a string all options id separated by a |
     *
     */
    public String getServerAnswer() {
        String finalResult = "";

        // An UNDEFINED type matches no case and returns the empty string.
        switch (getType()) {

            case TEXT:
                finalResult = answer != null && !TextUtils.isEmpty(answer.getDefaultAnswer()) ? answer.getDefaultAnswer() : "";
                break;

            case TICKER:
            case CHECKBOX:
                if (options != null) {

                    for (Option option : options) {
                        if (option.isDefaultSet()) {
                            // A separator is added only before the second and later ids: with
                            // options a, b and c, where a and c are set, the result is "a|c".
                            finalResult += finalResult.length() > 0 ? "|" : "";
                            finalResult += option.getId();
                        }
                    }
                }

                break;
        }

        return finalResult;
    }

    public int getStatus() {
        switch (getType()) {

            case TEXT:
                // A missing answer or empty text gives EMPTY before any type check.
                if (getAnswer() != null && !TextUtils.isEmpty(getAnswer().getDefaultAnswer())) {

                    // Check if mail
                    if (getAnswer().getType() == Answer.TYPE.MAIL) {
                        // Uses the platform email pattern; any text that fails it gives NOT_MAIL.
                        return !Patterns.EMAIL_ADDRESS.matcher(getAnswer().getDefaultAnswer()).matches() ? NOT_MAIL : OK;
                    }

                    // Check if right size
                    if (getAnswer().getType() == Answer.TYPE.TEXT || getAnswer().getType() == Answer.TYPE.NUMBER) {
                        // A missing size or a minimum of 0 lets any length pass. With a minimum of
                        // 5, "abc" gives TOO_SHORT and "abcde" gives OK.
                        return getAnswer().getSize() != null && getAnswer().getSize().getMinCharacters() > 0 && getAnswer().getDefaultAnswer().length() < getAnswer().getSize().getMinCharacters() ? TOO_SHORT : OK;
                    }

                    // Unknown answer type
                    return EMPTY;

                } else {
                    return EMPTY;
                }

            case TICKER:
            case CHECKBOX:
                if (options != null) {
                    boolean isSet = false;
                    for (Option option : options) {
                        if (option.isDefaultSet()) {
                            isSet = true;
                            break;
                        }
                    }

                    // One set option is enough for OK.
                    return isSet ? OK : EMPTY;
                }

                // With no options, the break leads to EMPTY, and an UNDEFINED type also ends
                // there.
                break;
        }

        return EMPTY;
    }

    /**
     * Return the type of the pool depending on the String passed by the server.
     */
    public TYPE getType() {
        TYPE finalType = TYPE.UNDEFINED;

        if (!TextUtils.isEmpty(type)) {
            for (TYPE type : TYPE.values()) {
                // The loop variable shadows the field, so this.type is the server string being
                // matched.
                if (type.getName().equals(this.type)) {
                    finalType = type;
                    break;
                }
            }
        }

        return finalType;
    }

    /*
     * Others
     */
    public boolean isMandatory() {
        return isMandatory;
    }

    /*
     * Setters
     */

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /*
     * Enum
     */
    public enum TYPE {
        UNDEFINED(""), TEXT("text"), TICKER("ticker"), CHECKBOX("checkbox");

        private String name;

        TYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
