/*
 * Builds the content of a poll slide: it inflates the poll card, writes the poll's question into
 * it, and has QCMUtils.proceedWithQCM fill in and wire up the answer rows. The card is added to
 * the slide's content group only after that.
 */
package fr.fentefen.lefigarov3.ui.views.gazette;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.fentefen.gazette.R;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlide;
import fr.fentefen.lefigarov3.utils.QCMUtils;

/**
 * A poll slide: the question and its answers (QCMUtils).
 */
public class QCMCardView extends DefaultCardView {

    public QCMCardView(Context context) {
        super(context);
    }

    @Override
    protected void setContent(ViewGroup content, GazetteSlide slide) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The card is inflated without being attached, so it takes its layout params from content.
        // It is added at the end, once its answers are in place.
        View poll = inflater.inflate(R.layout.card_new_article_qcm, content, false);
        ((TextView) poll.findViewById(R.id.text)).setText(slide.getPoll().getQuestion());
        // false is the fromArticle flag. This poll sits on a slide, not in an article.
        QCMUtils.proceedWithQCM(inflater, poll, slide.getPoll(), false);
        content.addView(poll);
    }
}
