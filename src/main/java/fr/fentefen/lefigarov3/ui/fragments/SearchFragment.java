/*
 * Drives a search screen in which an edit text feeds results into a child HPFragment for the
 * SEARCH category. Typing is debounced: each edit cancels the pending search, and text of at least
 * three characters posts one to run a second later. When it runs, that search clears the results
 * and either schedules a GraphQL search worker, when the network is available, or searches stored
 * articles. Shorter text removes the stored search articles and resets the list. Voice
 * recognition, started from the mic button or a long press, feeds its top match back through
 * setSearchSentence. mQuery comes from the arguments or saved state and sets the starting text and
 * keyboard state.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLSearchWorker;
import fr.fentefen.lefigarov3.ui.fragments.helpers.SearchSentence;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseFragment implements SearchSentence {
    private static final String SAVE_QUERY = "search";
    /**
     * Tags the speech recognizer request so that onActivityResult handles only its own result.
     */
    private static final int REQUEST_CODE = 5346;
    /**
     * Shared threshold for the debounce, the runnable, isSearchValid, the done action and the
     * initial keyboard choice.
     */
    private static final int SEARCH_MINIMAL_CHARACTERS = 3;
    private EditText mSentenceEditText;
    private String mQuery;
    /**
     * The child results fragment, obtained from the Application in onCreateView and placed in
     * category_container.
     */
    private HPFragment mFragment;

    /**
     * Stays false until onActivityCreated queries the package manager, so voice triggers do
     * nothing before then.
     */
    private boolean mIsVoiceRecognitionAvailable = false;

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSentenceEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static SearchFragment newInstance(String query) {
        SearchFragment f = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("search", query);
        f.setArguments(args);
        return f;
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSentenceEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void startVoiceRecognitionActivity() {
        CommonsBase.sStoppedActivitiesCounter--;
        Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(speech, REQUEST_CODE);
    }

    @Override
    public String isSearchValid() {
        // Returns the text only when the view exists and it has at least three characters, and
        // null otherwise; for example, "ab" yields null and "abc" returns "abc". Spaces count
        // toward the length here.
        if (getView() != null && mSentenceEditText != null && mSentenceEditText.getText().toString().length() >= SEARCH_MINIMAL_CHARACTERS) {
            return mSentenceEditText.getText().toString();
        }
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on mQuery being non-null, as set from the "search" argument or from saved state.
        mSentenceEditText.setText(mQuery);
        mSentenceEditText.setSelection(mQuery.length());
        // A short starting query opens the keyboard with focus on the field; a query already long
        // enough hides the keyboard instead.
        if (mQuery.length() < SEARCH_MINIMAL_CHARACTERS) {
            showKeyboard();
            mSentenceEditText.requestFocus();
        } else {
            hideKeyboard();
        }

        PackageManager packManager = getLifecycleActivity().getPackageManager();
        // Voice search counts as available when at least one installed activity resolves the
        // speech recognition intent.
        List<ResolveInfo> activities = packManager.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        mIsVoiceRecognitionAvailable = activities.size() > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Use the best match the recognizer returned as the search sentence
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            // An empty match list is ignored and leaves the current text in place.
            if (matches.size() > 0) {
                setSearchSentence(matches.get(0));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The handler is used only to delay and cancel mInputRunnable for the debounce in
     * afterTextChanged.
     */
    private Handler mInputHandler = new Handler();
    private Runnable mInputRunnable = new Runnable() {
        public void run() {
            // Bails out when the view is gone, the fragment is detached, or the text is blank or
            // shorter than three characters; for example, three spaces pass the length test but
            // are blank, so no search runs.
            if (getView() == null || isDetached() || mSentenceEditText.getText().toString().trim().isEmpty() || mSentenceEditText.getText().toString().length() < SEARCH_MINIMAL_CHARACTERS) {
                return;
            }

            // Earlier results are cleared before each new search so the two result sets never mix.
            mFragment.clearItems();
            mFragment.resetView();
            // Online, the worker is scheduled with the current text; offline, the search falls
            // back to articles stored in the local database.
            if (UtilsBase.isNetworkAvailable(getLifecycleActivity())) {
                GraphQLSearchWorker.Companion.scheduleWork(mSentenceEditText.getText().toString(), 0);
            } else {
                ArticleDatabaseService.searchArticles(getLifecycleActivity(), mSentenceEditText.getText().toString());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getLifecycleActivity().getLayoutInflater().inflate(R.layout.fragment_search, container, false);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The Application must implement HPFragmentInterface, or this cast fails.
        // commitAllowingStateLoss lets the replace go through even after the state has been saved.
        mFragment = ((HPFragment.HPFragmentInterface) getLifecycleActivity().getApplication()).getHPFragment(GraphQLCategories.SEARCH, true);
        ft.replace(R.id.category_container, mFragment);
        ft.commitAllowingStateLoss();

        view.findViewById(R.id.back).setOnClickListener(v -> getLifecycleActivity().onBackPressed());

        mSentenceEditText = (EditText) view.findViewById(R.id.search_edit_text);
        // Focus is requested only when the query is too short to search yet.
        if (mQuery.length() < SEARCH_MINIMAL_CHARACTERS) {
            mSentenceEditText.requestFocus();
        }
        mSentenceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Removing any pending run before reposting means only the last edit within 1000
                // ms searches; for example, typing "abcd" quickly yields one search for "abcd" one
                // second after the "d".
                mInputHandler.removeCallbacks(mInputRunnable);
                if (editable.toString().length() >= SEARCH_MINIMAL_CHARACTERS) {
                    mInputHandler.postDelayed(mInputRunnable, 1000);
                } else {
                    // Below the threshold, the pending search is already cancelled and stored
                    // search articles are dropped, so the list empties.
                    ArticleDatabaseService.removeSearchArticles(getLifecycleActivity());
                    mFragment.resetView();
                }

                if (getView() != null) {
                    // Non-empty text shows the clear button in place of the mic button, and empty
                    // text restores the mic.
                    if (!TextUtils.isEmpty(editable.toString())) {
                        getView().findViewById(R.id.close).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.voice_search).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(R.id.close).setVisibility(View.GONE);
                        getView().findViewById(R.id.voice_search).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mSentenceEditText.setOnEditorActionListener((v, actionId, event) -> {
            // The done key records a search stat only for text of at least three characters; both
            // branches return false, so the default editor action still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (mSentenceEditText.getText().toString().length() >= SEARCH_MINIMAL_CHARACTERS) {
                    Map<String, Object> stat_params = new HashMap<>();
                    stat_params.put("query", mSentenceEditText.getText().toString());
                    StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SEARCH_RESULT, stat_params);
                }
                return false;
            }
            return false;
        });

        // From Nougat on, the no-suggestions flag is added to the input type when it is missing.
        if (UtilsBase.hasNougat() && (mSentenceEditText.getInputType() & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) {
            mSentenceEditText.setInputType(mSentenceEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        // Returning the availability flag consumes the long press only when voice recognition
        // actually starts.
        mSentenceEditText.setOnLongClickListener((View.OnLongClickListener) v -> {
            if (mIsVoiceRecognitionAvailable) {
                startVoiceRecognitionActivity();
            }
            return mIsVoiceRecognitionAvailable;
        });

        view.findViewById(R.id.voice_search).setOnClickListener(v -> {
            if (mIsVoiceRecognitionAvailable) {
                startVoiceRecognitionActivity();
            }
        });
        view.findViewById(R.id.close).setOnClickListener(v -> {
            // Clearing the text goes through the watcher, which removes the results and swaps the
            // clear button back to the mic.
            mSentenceEditText.setText("");
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stored search results are dropped each time this view is destroyed.
        ArticleDatabaseService.removeSearchArticles(getLifecycleActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SEARCH_VIEW, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The keyboard is hidden whenever the fragment stops, whatever the text.
        hideKeyboard();
    }

    @Override
    protected void populateArguments(Bundle savedInstanceState) {
        // The newInstance argument key "search" equals SAVE_QUERY, so arguments and saved state
        // are read the same way.
        mQuery = savedInstanceState.getString(SAVE_QUERY);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        mQuery = savedInstanceState.getString(SAVE_QUERY);
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
        savedInstanceState.putString(SAVE_QUERY, mQuery);
    }

    @Override
    public void setSearchSentence(String sentence) {
        // setText fires the watcher, so a voice match of at least three characters schedules a
        // search like typed text does.
        mSentenceEditText.setText(sentence);
        mSentenceEditText.setSelection(sentence.length());
        hideKeyboard();
    }
}
