package fr.fentefen.lefigarov3.data.model;

/**
 * Result of the ReportComment mutation: data.reportComment.id when the report was taken.
 */
public class ReportCommentResponse {

    private Data data;

    public boolean isValid() {
        return data != null && data.reportComment != null && data.reportComment.id != null;
    }

    static class Data {
        ReportedComment reportComment;
    }

    static class ReportedComment {
        String id;
    }
}
