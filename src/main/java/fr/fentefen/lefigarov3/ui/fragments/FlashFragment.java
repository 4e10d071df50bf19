/*
 * Shows two flash-news pages, golf and sport, in a tabbed ViewPager, each a SingleFlashFragment.
 * mMode tracks the selected page, and sendStat uses it to look up the page title and the matching
 * entry in FLASH_CATEGORY_SOURCES. The stat is sent on every page change. It is also sent on
 * start, unless the host is a StatSenderHost that reports an overlay.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.StatSenderHost;
import fr.fentefen.lefigarov3.ui.fragments.helpers.StatsSender;

import java.util.HashMap;
import java.util.Map;

public class FlashFragment extends BaseFragment implements StatsSender {

    /**
     * Indexed by page position: 0 gives "GOLF", 1 gives "SPORT". It must stay aligned with
     * getCount and getPageTitle.
     */
    private static final String[] FLASH_CATEGORY_SOURCES = new String[]{
            "GOLF",
            "SPORT",
    };

    private FlashPagerAdapter mAdapter;
    /**
     * Selected page index, updated by the page listener and read by sendStat.
     */
    private int mMode = 0;

    public FlashFragment() {

    }

    @Override
    protected void populateArguments(final Bundle arguments) {

    }

    @Override
    protected void restoreState(final Bundle savedInstanceState) {

    }

    @Override
    protected void saveState(final Bundle outState) {

    }

    @NonNull
    public static FlashFragment newInstance() {
        final FlashFragment result = new FlashFragment();
        return result;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final TabLayout tabLayout = getView().findViewById(R.id.tab);
        final ViewPager viewPager = getView().findViewById(R.id.pager);
        // The child fragment manager makes the page fragments children of this fragment.
        mAdapter = new FlashPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                mMode = position;
                sendStat();
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.fragment_flash, container, false);
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Skips the stat only when the host is a StatSenderHost that says it is overlayed; any
        // other host always gets it.
        if (!(getLifecycleActivity() instanceof StatSenderHost) || !((StatSenderHost) getLifecycleActivity()).isOverlayed()) {
            sendStat();
        }
    }

    @Override
    public void sendStat() {
        // Needs the view and mAdapter from onActivityCreated. For example, page 1 sends the
        // flash_sport title under each title key, with source "SPORT".
        if (getView() != null) {
            final String name = mAdapter.getPageTitle(mMode).toString();
            final Map<String, Object> eventData = new HashMap<>();
            eventData.put("title", name);
            eventData.put("gtm_title", name);
            eventData.put("flash_name", name);
            eventData.put("source", FLASH_CATEGORY_SOURCES[mMode]);
            eventData.put("level_1", name);
            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_HP_FLASH_VIEW, eventData);
        }
    }

    private class FlashPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Both page fragments are built once, when the adapter is constructed, and getItem returns
         * these same instances.
         */
        private SingleFlashFragment golfFragment = SingleFlashFragment.newInstance(GraphQLCategories.FLASH_GOLF_NEWS, getResources().getString(R.string.flash_golf));

        private SingleFlashFragment sportFragment = SingleFlashFragment.newInstance(GraphQLCategories.FLASH_GOLF_SPORT, getResources().getString(R.string.flash_sport));

        public FlashPagerAdapter(final FragmentManager fm) {
            // Only the visible page is resumed; the other stays at most started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(final int position) {
            return position == 0 ? golfFragment: sportFragment;
        }

        /**
         * Returns null, so the adapter adds nothing of its own to the pager's saved state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Same index mapping as getItem and FLASH_CATEGORY_SOURCES: 0 is golf, anything else
            // is sport.
            return position == 0 ? getResources().getString(R.string.flash_golf) : getResources().getString(R.string.flash_sport);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
