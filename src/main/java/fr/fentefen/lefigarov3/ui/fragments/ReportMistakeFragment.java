/*
 * Shows a screen where the reader picks a mistake type, writes a description and sends a report
 * about an article, optionally quoting a highlighted passage. newInstance stores the article as
 * Gson JSON and the passage under two bundle keys; populateArguments and restoreState read those
 * keys back into mArticle and mHighlightedText, and saveState writes the same keys, so all three
 * must stay in step. The send button builds a ReportMistake and enqueues a Retrofit call. A
 * correct answer informs the host activity, records a stat and goes back; any other outcome shows
 * an error snackbar. A view stat is recorded each time the fragment starts.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.communication.ArticleRestClient;
import fr.fentefen.lefigarov3.data.model.ReportMistake;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.helper.ReportMistakeResponse;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportMistakeFragment extends BaseFragment {
    private static final String TAG = ReportMistakeFragment.class.getSimpleName();

    /**
     * Optional quoted passage; when it is null or empty, the quote view is hidden.
     */
    private String mHighlightedText;
    /**
     * Parsed from Gson JSON in restoreState, and left unset when the stored string is empty.
     */
    private Article mArticle;

    private void hideKeyboard() {
        // The keyboard is hidden through the window token of the body field, so nothing is done
        // once the view is gone.
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().findViewById(R.id.report_mistake_body).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static ReportMistakeFragment newInstance(Article article, @Nullable String text) {
        ReportMistakeFragment f = new ReportMistakeFragment();
        Bundle args = new Bundle();
        // The article is carried as JSON text so that it fits in a Bundle; restoreState parses it
        // back with the same sGson instance.
        args.putString("article", CommonsLowerBase.sGson.toJson(article));
        args.putString("highlighted_text", text);
        f.setArguments(args);
        return f;
    }

    private void showSnackMessage(String message) {
        if (getView() != null) {
            Snackbar snackbar = Snackbar
                    .make(getView(), message, Snackbar.LENGTH_LONG);
            View snackView = snackbar.getView();
            UtilsBase.formatSnackBar(snackView);
            snackbar.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getLifecycleActivity().getLayoutInflater().inflate(R.layout.fragment_report_mistake, container, false);
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                getLifecycleActivity().onBackPressed();
            }
        });

        // The quote view is made visible only for non-empty text, and otherwise takes no space at
        // all.
        if (!TextUtils.isEmpty(mHighlightedText)) {
            view.findViewById(R.id.report_mistake_highlighted_text).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.report_mistake_highlighted_text)).setText(mHighlightedText);
        } else {
            view.findViewById(R.id.report_mistake_highlighted_text).setVisibility(View.GONE);
        }

        view.findViewById(R.id.report_mistake_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getView() != null) {
                    // The text is read from the current view at click time, not from a field
                    // cached when the view was built.
                    String body = ((EditText) getView().findViewById(R.id.report_mistake_body)).getText().toString();
                    // An empty body makes the click do nothing, with no message shown.
                    if (!TextUtils.isEmpty(body)) {
                        hideKeyboard();
                        // The type is the entry of article_signal_error_values at the spinner's
                        // selected position, so the array and the spinner entries must share their
                        // order; for example, position 2 sends the array's third value.
                        ReportMistake reportMistake = new ReportMistake(getResources().getStringArray(R.array.article_signal_error_values)[((Spinner) getView().findViewById(R.id.report_mistake_type)).getSelectedItemPosition()],
                                body,
                                mHighlightedText,
                                mArticle.getUrl());
                        // The request runs asynchronously, so the callbacks below may fire after
                        // the reader has left the screen.
                        Call<ReportMistakeResponse> results = ArticleRestClient.getReportMistake().reportMistake(reportMistake.getRequestBody());
                        results.enqueue(new Callback<ReportMistakeResponse>() {
                            @Override
                            public void onResponse(Call<ReportMistakeResponse> call, Response<ReportMistakeResponse> response) {
                                // Success needs both a non-null body and isCorrect(); an HTTP
                                // error response has a null body and falls through to the error
                                // snackbar.
                                if (response.body() != null && response.body().isCorrect()) {
                                    // The confirmation text is passed on only when the host is an
                                    // ArticleFragmentHostActivity; other hosts skip it.
                                    if (getLifecycleActivity() instanceof ArticleFragmentHostActivity) {
                                        ((ArticleFragmentHostActivity) getLifecycleActivity()).informComments(getString(R.string.article_signal_error_answer), false);
                                    }

                                    Map<String, Object> stat_params = new HashMap<>();
                                    stat_params.put("article", mArticle);
                                    stat_params.put("mistake_type", reportMistake.getType());
                                    StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_REPORT_MISTAKE_SENT, stat_params);

                                    // Leaves the screen only after the confirmation and the stat
                                    // have been handled.
                                    // The reader may have left the screen before the answer came.
                                    if (getLifecycleActivity() != null) getLifecycleActivity().onBackPressed();
                                } else {
                                    // showSnackMessage does nothing if the view is already gone,
                                    // so late answers fail quietly.
                                    showSnackMessage("Error");
                                }
                            }

                            @Override
                            public void onFailure(Call<ReportMistakeResponse> call, Throwable t) {
                                showSnackMessage("Error");
                            }
                        });
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Map<String, Object> stat_params = new HashMap<>();
        stat_params.put("article", mArticle);
        // Fires on every start, including a return to the screen from the background, not only on
        // first display.
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_REPORT_MISTAKE_VIEW, stat_params);
    }

    @Override
    protected void populateArguments(Bundle savedInstanceState) {
        // Arguments and saved state use the same keys, so a single parser serves both.
        restoreState(savedInstanceState);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        mHighlightedText = savedInstanceState.getString("highlighted_text");
        String articleString = savedInstanceState.getString("article");
        if (!TextUtils.isEmpty(articleString)) {
            mArticle = CommonsLowerBase.sGson.fromJson(articleString, Article.class);
        }
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
        // These keys mirror those written by newInstance and read by restoreState.
        savedInstanceState.putString("article", CommonsLowerBase.sGson.toJson(mArticle));
        savedInstanceState.putString("highlighted_text", mHighlightedText);
    }
}
