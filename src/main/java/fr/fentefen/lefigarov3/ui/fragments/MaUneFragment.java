/*
 * Shows a tabbed pager with two home-page fragments for the user's chosen categories, a grid page
 * and a list page, both taken from the application. When the database holds no chosen category, a
 * pop-up and an empty view are shown instead. The receiver is built in onActivityCreated,
 * registered in onStart and unregistered in onStop, so the activity-created step must run before
 * the first start. Each page change and the first display send a page-view stat that depends on
 * the selected tab.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.ArticleHpCommons;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLMaUneWorker;
import fr.fentefen.lefigarov3.ui.fragments.helpers.StatsSender;

public class MaUneFragment extends BaseFragment implements StatsSender {

    /**
     * Slot 0 holds the grid page and slot 1 the list page. The pager count comes from this array's
     * length, and the page index maps straight to a slot.
     */
    private HPFragment[] mFragments = new HPFragment[2];
    /**
     * Built in onActivityCreated and registered only between onStart and onStop, so broadcasts
     * sent while the fragment is stopped are missed.
     */
    private BroadcastReceiver mFeedbackReceiver;
    /**
     * Index of the selected tab. Index 0 sends the page-view stat and any other index sends the
     * list-view stat. It is persisted under "flash_category".
     */
    private int mMaUneCategory = 0;
    /**
     * Top margin of the pop-up in pixels when the app bar is fully expanded. The offset listener
     * adds the bar's offset to this value.
     */
    private int mOriginalPopUpMargin = 0;

    public static MaUneFragment newInstance() {
        MaUneFragment fragment = new MaUneFragment();

        return fragment;
    }

    /**
     * The pop-up and the empty view are switched together: both are hidden as soon as any category
     * exists and both are shown otherwise. The null check covers a broadcast that arrives after
     * the view has been destroyed.
     */
    private void setVisibility() {
        if (getView() != null) {
            boolean isThereAnyMauUneCategory = ArticleDirectDatabase.isThereAnyMauUneCategory(getLifecycleActivity());
            getView().findViewById(R.id.ma_une_pop_up_layout).setVisibility((isThereAnyMauUneCategory) ? View.GONE : View.VISIBLE);
            getView().findViewById(R.id.ma_une_empty).setVisibility((isThereAnyMauUneCategory) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        GraphQLMaUneWorker.Companion.scheduleWork();

        // The application must implement HPFragmentInterface, or this cast throws
        // ClassCastException.
        mFragments[0] = ((HPFragment.HPFragmentInterface) getLifecycleActivity().getApplication()).getHPFragment(GraphQLCategories.MA_UNE_GRID, false);
        mFragments[1] = ((HPFragment.HPFragmentInterface) getLifecycleActivity().getApplication()).getHPFragment(GraphQLCategories.MA_UNE_LIST, false);

        TabLayout tabLayout = (TabLayout) getView().findViewById(R.id.tab);
        ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
        // The child fragment manager makes the pages children of this fragment, so they follow its
        // lifecycle.
        pager.setAdapter(new MaUnePagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to tab 1 sets the category to 1, and the stat sent next is the list-view
                // stat.
                mMaUneCategory = position;
                sendStat();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mFeedbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action string must match the filter built in onStart, or the receiver never
                // fires.
                if (intent.getAction().equals("ma_une.category.changed")) {
                    setVisibility();
                }
            }
        };

        // onPageSelected does not fire for the page shown first, so the initial stat is sent here.
        sendStat();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_une, container, false);

        // Logs the button stat, then replaces the activity's main container with the category
        // chooser. The transaction is pushed on the back stack, so pressing back returns here.
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state.
        view.findViewById(R.id.hp_ma_une_add).setOnClickListener(view1 -> {
            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_MA_UNE_ADD_BUTTON, null);
            ChooseCategoriesFragment fragment = ChooseCategoriesFragment.newInstance();
            FragmentManager fm = getLifecycleActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commitAllowingStateLoss();
        });

        mOriginalPopUpMargin = getResources().getDimensionPixelSize(R.dimen.activity_double_and_half_margin);
        ((TextView) view.findViewById(R.id.pop_up_text)).setText(R.string.ma_une_pop_up);

        ((AppBarLayout) view.findViewById(R.id.app_bar_layout)).addOnOffsetChangedListener((AppBarLayout appBarLayout, int verticalOffset) -> {
                    // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                    // collapses, so the pop-up moves up with the bar. For example, a 40 px margin
                    // with an offset of -25 gives 15 px.
                    if (getView() != null) {
                        ((ViewGroup.MarginLayoutParams) getView().findViewById(R.id.ma_une_pop_up_layout).getLayoutParams()).topMargin = mOriginalPopUpMargin + verticalOffset;
                        getView().findViewById(R.id.ma_une_pop_up_layout).requestLayout();
                    }
        });

        // The back button stays hidden unless this build flag is set.
        if (ArticleHpCommons.MA_UNE_HAS_BACK_KEY) {
            view.findViewById(R.id.back).setVisibility(View.VISIBLE);
            view.findViewById(R.id.back).setOnClickListener(view12 -> getLifecycleActivity().onBackPressed());
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Visibility is refreshed on every start because categories may have changed while the
        // receiver was unregistered.
        setVisibility();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ma_une.category.changed");
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(mFeedbackReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(mFeedbackReceiver);
    }

    @Override
    protected void populateArguments(Bundle arg) {
        // Arguments are read with the same keys as saved state.
        restoreState(arg);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        mMaUneCategory = savedInstanceState.getInt("flash_category", 0);
    }

    @Override
    protected void saveState(Bundle output) {
        output.putInt("flash_category", mMaUneCategory);
    }

    @Override
    public void sendStat() {
        StatsManager.handleStat(getLifecycleActivity(), (mMaUneCategory == 0) ? StatsConstants.TYPE_HP_MA_UNE_PAGE_VIEW : StatsConstants.TYPE_HP_MA_UNE_LIST_VIEW, null);
    }

    private class MaUnePagerAdapter extends FragmentStatePagerAdapter {

        MaUnePagerAdapter(FragmentManager fm) {
            // Only the visible page is resumed; the other page is held at most at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances from the array rather than creating new ones.
            return mFragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return getString(R.string.ma_une_sections);
            return getString(R.string.ma_une_articles);
        }

        /**
         * Returning null stops the adapter from saving page states, so after recreation the pages
         * come only from mFragments.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
