package fr.fentefen.lefigarov3.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.data.model.graphql.Poll;
import fr.fentefen.lefigarov3.data.model.graphql.PollAnswer;

/**
 * Shows a poll's answers under its question; a tapped answer is marked as chosen.
 */
public class QCMUtils {

    public static void proceedWithQCM(LayoutInflater inflater, View view, Poll poll, boolean fromArticle) {
        ViewGroup answers = view == null ? null : (ViewGroup) view.findViewById(R.id.qcm_answers);
        if (answers == null || poll == null) {
            return;
        }
        answers.removeAllViews();
        for (PollAnswer answer : poll.getAnswers()) {
            TextView answerView = (TextView) inflater.inflate(R.layout.view_qcm_answer, answers, false);
            answerView.setText(answer.getText());
            answerView.setEnabled(poll.isActive());
            answerView.setOnClickListener(v -> {
                for (int i = 0; i < answers.getChildCount(); i++) {
                    answers.getChildAt(i).setSelected(answers.getChildAt(i) == v);
                }
            });
            answers.addView(answerView);
        }
    }
}
