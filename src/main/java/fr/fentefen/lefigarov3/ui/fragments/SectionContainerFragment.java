/*
 * Shows one home-page category screen with a title bar, a back button, a toggle for adding the
 * category to the personal front page, and the article list fragment that the application
 * supplies. The category id, label, url and ranking type come from the arguments. onCreateView
 * either resolves the stored category for the id or handles it as one of the special ids, and
 * fills in the view and the stat parameters to match. onStart sends those parameters each time the
 * fragment starts, and onActivityCreated schedules the background worker that matches the same id.
 * Toggling the add button writes the choice to the category table, broadcasts the change and
 * schedules a front-page resync.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.ArticleHpCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLMaUneWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLSectionWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLTagWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLTopicWorker;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.helpers.HpFragmentContainer;
import fr.fentefen.lefigarov3.utils.ArticleUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

public class SectionContainerFragment extends BaseFragment implements View.OnClickListener, HpFragmentContainer {

    /**
     * Top margin of the pop-up while the app bar is fully expanded; the offset listener adds the
     * current vertical offset to it.
     */
    private int mOriginalPopUpMargin = 0;

    /**
     * Stores the four values under the same keys that populateArguments and saveState use, so a
     * fresh or restored fragment reads them back the same way.
     */
    public static SectionContainerFragment newInstance(long categoryId, String categoryName, String url, String typeRanking) {
        SectionContainerFragment newFragment = new SectionContainerFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("category_id", categoryId);
        arguments.putString("label", categoryName);
        arguments.putString("url", url);
        arguments.putString("type_ranking", typeRanking);
        newFragment.setArguments(arguments);
        return newFragment;
    }

    private long mCategoryId;
    /**
     * Stays null for the special ids and when no stored category matches the id; makeDownload then
     * has nothing to schedule for a regular id.
     */
    private Category mCategory;
    private String mLabel;
    private String mUrl;
    private String mTypeRanking;
    /**
     * Name used in snack messages and click stats; it is set only in the two onCreateView
     * branches, so it stays null if no category resolves.
     */
    private String mSubCategoryName;

    /**
     * Filled in onCreateView and sent by onStart on every start, so values put here persist across
     * starts.
     */
    private Map<String, Object> mStatParams = new HashMap<>();

    @Override
    protected void populateArguments(Bundle bundle) {
        mCategoryId = bundle.getLong("category_id");
        mLabel = bundle.getString("label");
        mUrl = bundle.getString("url");
        mTypeRanking = bundle.getString("type_ranking");
    }

    @Override
    protected void saveState(Bundle bundle) {
        bundle.putLong("category_id", mCategoryId);
        bundle.putString("label", mLabel);
        bundle.putString("url", mUrl);
        bundle.putString("type_ranking", mTypeRanking);
    }

    @Override
    protected void restoreState(Bundle savedState) {
        // Saved state uses the argument keys, so restoring reuses the same parsing.
        populateArguments(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_section_container, container, false);

        // Defaults are put first; the later puts for url, ranking_type and title overwrite the
        // same keys with the argument values.
        mStatParams.put("source", "");
        mStatParams.put("ranking_type", "");
        mStatParams.put("page_category", "homepage");
        mStatParams.put("is_topic", false);
        mStatParams.put("url", mUrl);
        mStatParams.put("ranking_type", mTypeRanking);
        mStatParams.put("title", mLabel);

        // special categories that have no stored GraphQL category
        if (mCategoryId == GraphQLCategories.UNCATEGORIZED || mCategoryId == GraphQLCategories.SEARCH_TAG || mCategoryId == GraphQLCategories.TOPIC || mCategoryId == GraphQLCategories.DAILY_NEWS) {
            // The daily-news id swaps its label for a localized string, while the other special
            // ids delete their stored section rows so that old items are cleared before
            // makeDownload schedules a new fetch.
            if (mCategoryId == GraphQLCategories.DAILY_NEWS) {
                mLabel = getResources().getString(R.string.settings_notifications_option_daily);
            } else {
                getLifecycleActivity().getContentResolver().delete(ArticleDatabaseContract.SectionEntry.INSTANCE.getCONTENT_URI(), "category_id = ?", new String[]{String.valueOf(mCategoryId)});
            }
            if (mCategoryId == GraphQLCategories.TOPIC) {
                mStatParams.put("is_topic", true);
            }
            // Special ids have no stored category to mark as chosen, so the add toggle is hidden.
            view.findViewById(R.id.hp_ma_une_add).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.category_title)).setText(mLabel);
            // The assignment inside put makes the label the name that snack messages and click
            // stats use later.
            mStatParams.put("title", mSubCategoryName = mLabel);
            mStatParams.put("remote_id", mLabel);
        } else {
            // The assignment inside the condition keeps the category for makeDownload; if it is
            // null, no title or extra stat fields are set here.
            if ((mCategory = ArticleUtils.getGraphQLCategory(getLifecycleActivity(), mCategoryId)) != null) {
                ((TextView) view.findViewById(R.id.category_title)).setText(mCategory.getName());
                mStatParams.put("title", mSubCategoryName = mCategory.getName());
                mStatParams.put("url", mCategory.getUrl());
                mStatParams.put("graphql_id", mCategory.getServerId());
                mStatParams.put("ranking_type", mCategory.getRankingType());
                if (mCategory.isTopic()) {
                    mStatParams.put("is_topic", true);
                }
                // The toggle is kept only when the category allows it, the feature flag is on and
                // the configuration does not hide it; its selected state mirrors the stored chosen
                // flag.
                if ( mCategory.isMaUne() && ArticleHpCommons.HAS_MA_UNE && !CommonsBase.sConfiguration.isHideMaUne()) {
                    view.findViewById(R.id.hp_ma_une_add).setSelected(mCategory.isChosen());
                    // The hint pop-up appears only if it was never flagged as shown and no
                    // category has been chosen yet; the flag is written as soon as the listener is
                    // attached, so later views skip it.
                    if (!getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).getBoolean("com.fenbelix.figarogolf.settings.ma_une_pop_up_shown", false) &&
                            !ArticleDirectDatabase.isThereAnyMauUneCategory(getLifecycleActivity())) {
                        view.findViewById(R.id.ma_une_pop_up_layout).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.pop_up_text)).setText(R.string.section_pop_up_add_ma_une);
                        mOriginalPopUpMargin = getResources().getDimensionPixelSize(R.dimen.activity_double_and_half_margin);
                        // the pop-up follows the app bar and hides once it starts collapsing
                        ((AppBarLayout) view.findViewById(R.id.app_bar_layout)).addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
                            // The listener can fire after the view is destroyed, so every access
                            // goes through a null-checked getView.
                            if (getView() != null) {
                                // Any scroll makes the offset negative and hides the pop-up; at
                                // offset 0 the margin is reset to its original value, for example
                                // 0 plus the original margin.
                                if (verticalOffset < 0) {
                                    getView().findViewById(R.id.ma_une_pop_up_layout).setVisibility(View.GONE);
                                } else {
                                    ((ViewGroup.MarginLayoutParams) getView().findViewById(R.id.ma_une_pop_up_layout).getLayoutParams()).topMargin = mOriginalPopUpMargin + verticalOffset;
                                    getView().findViewById(R.id.ma_une_pop_up_layout).requestLayout();
                                }
                            }
                        });
                        getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).edit().putBoolean("com.fenbelix.figarogolf.settings.ma_une_pop_up_shown", true).apply();
                    }
                } else {
                    view.findViewById(R.id.hp_ma_une_add).setVisibility(View.GONE);
                }
            }
        }

        // Both buttons route to onClick, which dispatches on the view id.
        view.findViewById(R.id.hp_back).setOnClickListener(this);
        view.findViewById(R.id.hp_ma_une_add).setOnClickListener(this);

        // The application must implement HPFragment.HPFragmentInterface, or this cast throws;
        // commitAllowingStateLoss lets the replace run even after state has been saved.
        HPFragment fragment = ((HPFragment.HPFragmentInterface) getLifecycleActivity().getApplication()).getHPFragment(mCategoryId, true);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.category_container, fragment);
        transaction.commitAllowingStateLoss();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // For this one fixed id the title stat is overwritten before sending, and the change
        // persists in the shared map for later starts.
        if (mCategoryId == 74100L) {
            mStatParams.put("title", "Abonnes_Premium");
        }
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_HP_VIEW, mStatParams);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scheduling waits until the activity exists and runs again whenever the activity is
        // recreated.
        makeDownload();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hp_back) {
            // When the main activity is not in the stack, the application is asked to open
            // activity code 2 instead of simply going back.
            if (!CommonsBase.isMainActivityInStack && getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplication()).openActivity(getLifecycleActivity(), 2, null);
            } else {
                getLifecycleActivity().onBackPressed();
            }
        } else if (id == R.id.hp_ma_une_add) {
            // The state is flipped first, so every later isSelected read returns the new choice;
            // user_position records when the change happened.
            v.setSelected(!v.isSelected());
            ContentValues values = new ContentValues();
            values.put("chosen", v.isSelected());
            values.put("user_position", System.currentTimeMillis());
            // The category row is matched by _id equal to the category id.
            getLifecycleActivity().getContentResolver().update(ArticleDatabaseContract.CategoryEntry.INSTANCE.getCONTENT_URI(), values, "_id = ?", new String[]{String.valueOf(mCategoryId)});

            // Message index 0 is used when the category is added and 1 when it is removed; both
            // are formatted with the category name.
            showSnackMessage(getString(CommonsBase.CATEGORY_POP_UP_BODY[v.isSelected() ? 0 : 1], mSubCategoryName));
            Map<String, Object> mCategoryAddParams = new HashMap<>();
            // The stat value is a prefix for add or remove followed by the name, for example the
            // add prefix plus the category name.
            mCategoryAddParams.put("value", (v.isSelected() ? "Ajout_" : "Suppression_") + mSubCategoryName);
            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_HP_ADD_FAB_PRESSED, mCategoryAddParams);
            if (v.isSelected()) {
                HashMap<String, Object> pageParams = new HashMap<>();
                pageParams.put("page_name", mSubCategoryName);
                pageParams.put("page_category", "homepage");

                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_HEADER_TAG_MA_UNE_BUTTON, pageParams);
            }
            // The local broadcast tells other screens the chosen set changed, and then the
            // front-page worker is scheduled to sync it.
            LocalBroadcastManager.getInstance(getLifecycleActivity()).sendBroadcast(new Intent().setAction("ma_une.category.changed"));
            GraphQLMaUneWorker.Companion.scheduleWork();
        }
    }

    /**
     * Skipped when the view is gone, since the snack needs the nested container as its anchor.
     */
    private void showSnackMessage(String message) {
        if (getView() != null) {
            UtilsBase.showNewSnack(getLifecycleActivity(), getView().findViewById(R.id.nested_container), -1, 0, message);
        }
    }

    @Override
    public String getSearchTag() {
        // This container never has a search tag.
        return "";
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public void itemsRefreshed() {
        // Fills in a missing label once items refresh, and only when a url exists and the shared
        // section-name map has an entry for it.
        if (getView() != null && TextUtils.isEmpty(mLabel) && !TextUtils.isEmpty(mUrl)) {
            if (ArticleCommons.sSectionsNames.get(mUrl) != null) {
                mLabel = ArticleCommons.sSectionsNames.get(mUrl);
                ((TextView) getView().findViewById(R.id.category_title)).setText(mLabel);
            }
        }
    }


    @Override
    public void makeDownload() {
        // Mirrors the onCreateView branches: uncategorized uses the section worker with the
        // argument url and ranking, search tag uses the tag worker keyed by the label, topic uses
        // the topic worker, and a stored category picks topic or section by isTopic with its own
        // url and ranking; the daily-news id matches none of these, so nothing is scheduled.
        if (mCategoryId == GraphQLCategories.UNCATEGORIZED) {
            GraphQLSectionWorker.Companion.scheduleWork(GraphQLCategories.UNCATEGORIZED, mUrl, mTypeRanking);
        } else if (mCategoryId == GraphQLCategories.SEARCH_TAG) {
            GraphQLTagWorker.Companion.scheduleWork(mLabel, GraphQLCategories.SEARCH_TAG);
        } else if (mCategoryId == GraphQLCategories.TOPIC) {
            GraphQLTopicWorker.Companion.scheduleWork(mCategoryId, mUrl, mTypeRanking);
        } else if (mCategory != null) {
            if (mCategory.isTopic()) {
                GraphQLTopicWorker.Companion.scheduleWork(mCategoryId, mCategory.getUrl(), mCategory.getRankingType());
            } else {
                GraphQLSectionWorker.Companion.scheduleWork(mCategoryId, mCategory.getUrl(), mCategory.getRankingType());
            }
        }
    }
}
