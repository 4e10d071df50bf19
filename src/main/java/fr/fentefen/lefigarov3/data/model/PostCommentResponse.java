package fr.fentefen.lefigarov3.data.model;

import java.util.List;

/**
 * Result of the AddComment mutation: data.addComment on success, errors otherwise.
 */
public class PostCommentResponse {

    private Data data;
    private List<GraphQLError> errors;

    /**
     * Valid when the mutation returned a value and no error came with it.
     */
    public boolean isValid() {
        return data != null && data.addComment != null && (errors == null || errors.isEmpty());
    }

    /**
     * The first error's message, otherwise the value the mutation returned.
     */
    public String getMessage() {
        if (errors != null && !errors.isEmpty()) {
            return errors.get(0).message;
        }
        return data != null ? data.addComment : null;
    }

    static class Data {
        String addComment;
    }

    static class GraphQLError {
        String message;
    }
}
