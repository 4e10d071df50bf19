/*
 * Holds the text answer of a pool question: its current value, its hint, its size limits and a
 * type string that is mapped to TYPE on each read. Pool.getStatus uses this type to choose between
 * the mail check and the length check.
 */
package fr.fenbelix.pleiads.data.model;

import android.text.TextUtils;

public class Answer {

    private String defaultAnswer, hint, type;
    private Size size;

    /*
     * Getters
     */
    public String getDefaultAnswer() {
        return defaultAnswer;
    }

    public String getHint() {
        return hint;
    }

    public Size getSize() {
        return size;
    }

    public TYPE getType() {
        // A null, empty or unknown type string yields UNDEFINED. The loop is skipped for empty
        // input, so UNDEFINED's own empty name is not what produces it.
        TYPE finalType = TYPE.UNDEFINED;

        if (!TextUtils.isEmpty(type)) {
            for (TYPE typeIte : TYPE.values()) {
                if (typeIte.getName().equals(type)) {
                    finalType = typeIte;
                    break;
                }
            }
        }

        return finalType;
    }

    /*
     * Setters
     */
    public void setDefaultAnswer(String defaultAnswer) {
        this.defaultAnswer = defaultAnswer;
    }

    /*
     * Enum
     */
    public enum TYPE {
        UNDEFINED(""), TEXT("text"), NUMBER("number"), MAIL("mail");

        private String name;

        TYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
