/*
 * Pager adapter that creates page fragments through getItem and adds and removes them in one
 * pending transaction per update, saving a removed page's state. The list mFragments holds the
 * live fragment at each position, and mSavedState holds, by tag, the state of removed pages.
 * instantiateItem and destroyItem only queue changes, which finishUpdate commits at once;
 * setPrimaryItem moves the menu visibility flag to the current page. saveState and restoreState
 * carry the saved states and the live fragments across recreation, the fragments stored through
 * the fragment manager under "f" plus their position.
 */
package fr.fentefen.lefigarov3.ui.fragments.helpers;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A pager adapter that adds each page fragment under the tag given by getTag(int) and keeps the
 * saved state of removed pages by that tag, not by position. A page that moves to another position
 * (ads inserted before it) gets its own state back. instantiateItem(null, position) only looks a
 * page up: the one held for that position, else the fragment added under its tag, else null.
 */
public abstract class FixedFragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Opened lazily by the first instantiate or destroy of an update, then committed and reset by
     * finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;

    /**
     * Saved state of removed pages keyed by fragment tag; an entry is consumed when a page with
     * that tag is created again, and untagged pages never get one.
     */
    private final Map<String, Fragment.SavedState> mSavedState = new HashMap<>();
    /**
     * Indexed by page position, with null slots where no live fragment is held; padded with nulls
     * as needed and shrunk only by restoreState.
     */
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private Fragment mCurrentPrimaryItem = null;

    public FixedFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /**
     * The fragment tag of the page at this position.
     */
    public String getTag(int position) {
        // With the default null, pages are added untagged, lose their state when destroyed and
        // cannot be found by a lookup with a null container.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A live fragment at this position is returned as it is, with no new transaction; this is
        // also how pages brought back by restoreState are reused.
        if (mFragments.size() > position && mFragments.get(position) != null) {
            return mFragments.get(position);
        }

        String tag = getTag(position);
        if (container == null) {
            return tag == null ? null : mFragmentManager.findFragmentByTag(tag);
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // A new page is created every time this point is reached; setInitialSavedState only works
        // before the fragment is added, so the state is applied ahead of the add below.
        Fragment fragment = getItem(position);
        // Removed rather than read, so the state is applied once; a later destroy saves a fresh
        // one.
        Fragment.SavedState savedState = tag == null ? null : mSavedState.remove(tag);
        if (savedState != null) {
            fragment.setInitialSavedState(savedState);
        }
        // Pads with nulls so set() works past the end of the list: with size 2 and position 4,
        // three nulls are added.
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        // Pages start with their menu hidden; setPrimaryItem turns it on for the current page
        // only.
        fragment.setMenuVisibility(false);
        mFragments.set(position, fragment);
        // Added under the tag so findFragmentByTag can find it later and destroyItem can key its
        // state by it.
        mCurTransaction.add(container.getId(), fragment, tag);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Keyed by the tag the fragment was added with: after notifyDataSetChanged the position
        // may already name another page.
        if (fragment.getTag() != null && fragment.isAdded()) {
            // saveFragmentInstanceState needs a fragment that is currently added, hence the
            // isAdded check.
            mSavedState.put(fragment.getTag(), mFragmentManager.saveFragmentInstanceState(fragment));
        }
        // Compared with the fragment itself so that a slot refilled for another page keeps that
        // page.
        if (position < mFragments.size() && mFragments.get(position) == fragment) {
            mFragments.set(position, null);
        }
        // Forgotten so that a later setPrimaryItem does not touch a removed fragment.
        if (fragment == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }

        mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only a change of page toggles the flags; repeated calls for the same page do nothing.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Synchronous, so the pager sees the added pages' views at once, and allowed after
            // state saving so an update at that moment does not throw.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Relies on finishUpdate's synchronous commit having already created the fragment's view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // "states" holds the removed pages' states by tag; each live page is stored by the
        // fragment manager under "f" plus its position, such as "f3".
        Bundle state = new Bundle();
        Bundle savedStates = new Bundle();
        for (Map.Entry<String, Fragment.SavedState> entry : mSavedState.entrySet()) {
            savedStates.putParcelable(entry.getKey(), entry.getValue());
        }
        state.putBundle("states", savedStates);
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            // Null slots and fragments no longer added are skipped, since putFragment needs a
            // fragment the manager holds.
            if (fragment != null && fragment.isAdded()) {
                mFragmentManager.putFragment(state, "f" + i, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        // The class loader is set first so that the parcelled SavedState objects can be read.
        bundle.setClassLoader(loader);
        // Replaces everything the adapter held before.
        mSavedState.clear();
        mFragments.clear();
        Bundle savedStates = bundle.getBundle("states");
        if (savedStates != null) {
            savedStates.setClassLoader(loader);
            for (String key : savedStates.keySet()) {
                mSavedState.put(key, (Fragment.SavedState) savedStates.getParcelable(key));
            }
        }
        for (String key : bundle.keySet()) {
            // Only the fragment keys start with "f"; "states" does not. Example: "f3" gives index
            // 3.
            if (key.startsWith("f")) {
                int index = Integer.parseInt(key.substring(1));
                // Null when the fragment manager no longer has that fragment; its slot then stays
                // empty.
                Fragment fragment = mFragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    while (mFragments.size() <= index) {
                        mFragments.add(null);
                    }
                    // Restored pages start with their menu hidden, as new ones do in
                    // instantiateItem.
                    fragment.setMenuVisibility(false);
                    mFragments.set(index, fragment);
                }
            }
        }
    }
}
