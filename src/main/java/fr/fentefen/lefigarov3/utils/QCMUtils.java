/*
 * Fills a poll's answer container with one inflated row per answer and wires each row to cast a
 * vote. A tap selects that row alone, then sends a GraphQL vote mutation through QCMRestClient. A
 * network failure or an unsuccessful response clears the selection and shows an error toast. Rows
 * accept taps only while the poll is active.
 */
package fr.fentefen.lefigarov3.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.data.communication.QCMRestClient;
import fr.fentefen.lefigarov3.data.model.graphql.Poll;
import fr.fentefen.lefigarov3.data.model.graphql.PollAnswer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a poll's answers under its question; a tapped answer is marked as chosen and sent as the
 * reader's vote.
 */
public class QCMUtils {

    public static void proceedWithQCM(LayoutInflater inflater, View view, Poll poll, boolean fromArticle) {
        // A missing view, a missing answer container or a null poll makes the call do nothing.
        ViewGroup answers = view == null ? null : (ViewGroup) view.findViewById(R.id.qcm_answers);
        if (answers == null || poll == null) {
            return;
        }
        // The container is cleared first, so calling this again on the same view replaces the rows
        // instead of appending more.
        answers.removeAllViews();
        for (PollAnswer answer : poll.getAnswers()) {
            TextView answerView = (TextView) inflater.inflate(R.layout.view_qcm_answer, answers, false);
            answerView.setText(answer.getText());
            // Rows of an inactive poll are disabled and so ignore taps.
            answerView.setEnabled(poll.isActive());
            answerView.setOnClickListener(v -> {
                for (int i = 0; i < answers.getChildCount(); i++) {
                    // The selection is shown before the vote is sent. onVoteFailed takes it back
                    // if the vote does not go through.
                    answers.getChildAt(i).setSelected(answers.getChildAt(i) == v);
                }
                // The app holds no address of the reader: the ip header is left out (null)
                QCMRestClient.getQcm().qcmVote(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String
                        .format("{\"variables\":{\"qcmId\":\"%s\",\"answers\":[\"%s\"]},\"query\":\"mutation Vote($qcmId: ID!, $answers: [ID!]!) {vote(qcmId: $qcmId, answers: $answers) {id}}\"}", poll.getId(), answer.getId())), null)
                        .enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                // Any non-2xx status is handled like a network error.
                                if (!response.isSuccessful()) {
                                    onVoteFailed(v);
                                }
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                onVoteFailed(v);
                            }
                        });
            });
            answers.addView(answerView);
        }
    }

    private static void onVoteFailed(View v) {
        // Only the tapped row needs deselecting, since the tap already deselected all the others.
        v.setSelected(false);
        Toast.makeText(v.getContext(), R.string.launch_error_occured, Toast.LENGTH_SHORT).show();
    }
}
