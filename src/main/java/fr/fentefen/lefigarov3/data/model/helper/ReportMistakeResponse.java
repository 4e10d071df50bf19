package fr.fentefen.lefigarov3.data.model.helper;

/**
 * Answer to a mistake report.
 */
public class ReportMistakeResponse {

    private boolean correct;

    public boolean isCorrect() {
        return correct;
    }
}
