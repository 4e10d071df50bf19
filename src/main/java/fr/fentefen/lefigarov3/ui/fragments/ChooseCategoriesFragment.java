/*
 * Lets the user pick and order categories on two pager pages. The first page lists every category
 * with a selectable row. The second page is a drag-reorderable list of the chosen ones. A one-shot
 * cursor loader fills mCategoryList with every row, and the adapter's list with the chosen rows,
 * then builds the first page. Both row clicks and remove marks go through
 * changeCategoryVisibility, which keeps the two lists, the row views, a snackbar and stats in
 * step. The validate button stores the chosen ids in list order and goes back; the back button
 * leaves without storing. onDestroyView reports the final selection once anything was toggled.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.database.Cursor;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.model.helper.CategoryComparator;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCategoriesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Columns requested by the loader; each cursor row is turned into a Category by
     * Category.newInstance.
     */
    private static final String[] PROJECTION = {
            "_id",
            "name",
            "chosen",
            "user_position",
    };

    /**
     * Found in the second page view during onCreateView, so it is only usable from then until the
     * view is destroyed.
     */
    RecyclerView mChosenCategoriesRecycler;

    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;

    /**
     * The drag manager's wrapper around mChosenCategoryAdapter; this wrapper, not the inner
     * adapter, is what the recycler holds, and it is released in onDestroyView.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private ChosenCategoryAdapter mChosenCategoryAdapter;

    /**
     * Page views built in onCreateView: index 0 holds the category picker layout, index 1 the
     * chosen-list recycler. ChooseAdapter's page count is this array's length.
     */
    private View[] mViews = new View[2];

    /**
     * Every loaded category in cursor order. The chosen adapter's list holds the same Category
     * instances, so an isChosen flip on one is seen by both lists.
     */
    private List<Category> mCategoryList = new ArrayList<>();

    /**
     * Index of the selected page: 0 makes sendStat report the add view, any other value the modify
     * view.
     */
    private int mMaUneCategory = 0;

    /**
     * Becomes true on the first toggle and stays true; it gates the final selection stat in
     * onDestroyView.
     */
    private boolean mCanSendStat = false;

    public ChooseCategoriesFragment() {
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

    /**
     * Looks the id up linearly in mCategoryList and flips its chosen flag. Unchoosing removes the
     * first entry with that id from the chosen list and animates that one removal. Choosing
     * appends the category to the end of the chosen list, refreshes the whole list and sends an
     * add-success stat. Afterwards the matching picker row is reselected, a snackbar is shown and
     * a modify stat is sent. An id not in the list changes nothing else.
     */
    private void changeCategoryVisibility(final long categoryId) {
        // Set before the search, so even an id that matches no category marks the session as
        // modified.
        mCanSendStat = true;
        for (int i = 0; i < mCategoryList.size(); i++) {
            final Category category = mCategoryList.get(i);
            if (category.getId() == categoryId) {
                category.setIsChosen(!category.isChosen());
                if (!category.isChosen()) {
                    // Matching by id rather than by position, because drag moves make chosen-list
                    // order differ from mCategoryList order.
                    for (int j = 0; j < mChosenCategoryAdapter.getCategoryList().size(); j++) {
                        if (mChosenCategoryAdapter.getCategoryList().get(j).getId() == categoryId) {
                            mChosenCategoryAdapter.getCategoryList().remove(j);
                            mChosenCategoryAdapter.notifyItemRemoved(j);
                            break;
                        }
                    }
                } else {
                    mChosenCategoriesRecycler.scrollToPosition(0);
                    mChosenCategoryAdapter.getCategoryList().add(category);
                    // Full refresh; stable ids from getItemId let the recycler keep existing rows
                    // matched to their categories.
                    mChosenCategoryAdapter.notifyDataSetChanged();

                    final Map<String, Object> eventData = new HashMap<>();
                    eventData.put("page_name", category.getName());
                    eventData.put("page_category", "parametres");
                    StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_MA_UNE_ADD_SUCCESS, eventData);
                }

                // Rows are tagged with the id as a string in createChooseView, e.g. id 42 gives
                // tag "42". The lookup is null when the picker page has no such row.
                if ((getView() != null) && (getView().findViewWithTag(String.valueOf(categoryId)) != null)) {
                    getView().findViewWithTag(String.valueOf(categoryId)).findViewById(R.id.title).setSelected(category.isChosen());
                    getView().findViewWithTag(String.valueOf(categoryId)).findViewById(R.id.image).setSelected(category.isChosen());
                }

                // Index into CommonsBase.CATEGORY_POP_UP_BODY: 0 after choosing, 1 after
                // unchoosing; the category name fills the message's format argument.
                final int catPopupBodyPosition = !category.isChosen() ? 1: 0;
                showSnackMessage(getString(CommonsBase.CATEGORY_POP_UP_BODY[catPopupBodyPosition],  category.getName()));

                final Map<String, Object> eventData = new HashMap<>();
                eventData.put("main_category_name", category.getName());
                eventData.put("is_subsribe", category.isChosen());
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_MA_UNE_MODIFY_SINGLE, eventData);

                break;
            }
        }
    }

    /**
     * Rebuilds the picker page from mCategoryList, one row per category, clearing old rows first
     * so a second load does not duplicate them. It needs mViews[0] from onCreateView and does
     * nothing while the fragment has no view. The last row's separator is hidden: with three
     * categories, i reaches 2 = size - 1 on the third row.
     */
    private void createChooseView() {
        if (getView() != null) {
            final ViewGroup categoriesLayout = mViews[0].findViewById(R.id.choose_categories_layout);
            categoriesLayout.removeAllViews();

            final LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());

            int i = 0;
            for (final Category category : mCategoryList) {
                // Copied into a final local so the click lambda keeps this row's id.
                final long categoryId = category.getId();
                // Inflated without a parent; the addView call below attaches it to the layout.
                final View categoryView = inflater.inflate(R.layout.view_choose_ma_une_item, null);
                ((TextView)categoryView.findViewById(R.id.title)).setText(category.getName());
                categoryView.findViewById(R.id.image).setSelected(category.isChosen());
                categoryView.findViewById(R.id.title).setSelected(category.isChosen());
                categoryView.setTag(String.valueOf(category.getId()));
                categoryView.setOnClickListener(view -> changeCategoryVisibility(categoryId));
                if (i == mCategoryList.size() - 1) {
                    categoryView.findViewById(R.id.separator).setVisibility(View.GONE);
                }
                categoriesLayout.addView(categoryView);
                i++;
            }
        }
    }

    /**
     * Public method to instantiate the fragment
     *
     * @return A new instance of this class
     */
    @NonNull
    public static ChooseCategoriesFragment newInstance() {
        return new ChooseCategoriesFragment();
    }

    /**
     * Wires the two pages to the tabs and sends a view stat on each page change. It then sets up
     * the chosen list with a vertical layout manager, a drag-drop manager that starts drags on
     * long press, and the wrapped adapter. Only then does it start loader 1. The adapter must
     * exist before the loader starts, because onLoadFinished fills its list.
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final TabLayout tabLayout = getView().findViewById(R.id.tab);
        final ViewPager viewPager = getView().findViewById(R.id.pager);
        viewPager.setAdapter(new ChooseAdapter());
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                mMaUneCategory = position;
                sendStat();
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity());

        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mChosenCategoriesRecycler.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) mChosenCategoriesRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();
        mChosenCategoriesRecycler.setItemAnimator(animator);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // Shadow drawn under the dragged row; the cast expects this drawable resource to be a
        // nine-patch.
        final NinePatchDrawable draggingDrawable = (NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3);
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(draggingDrawable);
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);

        // adapter
        mChosenCategoryAdapter = new ChosenCategoryAdapter(new ArrayList<Category>());
        // Wrapping routes drag moves to ChosenCategoryAdapter.onMoveItem while the recycler talks
        // to the wrapper.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mChosenCategoryAdapter);

        mChosenCategoriesRecycler.setAdapter(mWrappedAdapter);

        mRecyclerViewDragDropManager.attachRecyclerView(mChosenCategoriesRecycler);

        // Id 1 is the only id onCreateLoader and onLoadFinished accept; any other id throws in
        // both.
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, Bundle args) {
        if (id == 1) {
            // Only rows whose is_ma_une column equals 1, sorted by the position column.
            return new CursorLoader(getLifecycleActivity(),
                    ArticleDatabaseContract.CategoryEntry.INSTANCE.getCONTENT_URI(),
                    PROJECTION,
                    "is_ma_une = ?",
                    new String[]{String.valueOf(1)},
                    "position");
        }
        // Any loader id other than 1 is rejected by throwing.
        throw new UnsupportedOperationException("Cannot create loader: " + id);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Page layouts take the pager as parent for layout parameters but stay unattached;
        // ChooseAdapter.instantiateItem adds them.
        final View result = inflater.inflate(R.layout.fragment_choose_categories, container, false);

        mViews[0] = inflater.inflate(R.layout.view_choose_categories_one, (ViewGroup) result.findViewById(R.id.pager), false);
        mViews[1] = inflater.inflate(R.layout.view_choose_categories_two, (ViewGroup) result.findViewById(R.id.pager), false);

        mChosenCategoriesRecycler = mViews[1].findViewById(R.id.settings_chosen_categories);

        // Leaves without storing anything; toggles stay only in memory.
        result.findViewById(R.id.back).setOnClickListener(v -> getLifecycleActivity().onBackPressed());
        // Stores the chosen order first, then leaves the screen.
        result.findViewById(R.id.valider).setOnClickListener(v -> {
            saveState();
            getLifecycleActivity().onBackPressed();
        });

        return result;
    }

    /**
     * Distinct from the overridden saveState(Bundle), which does nothing. Copies chosen ids in
     * their current, possibly dragged, order. For example, a list showing id 7 then id 3 gives {7,
     * 3} to setUserCategoryPosition. An empty chosen list passes an empty array.
     */
    private void saveState() {
        final long[] categories = new long[mChosenCategoryAdapter.getCategoryList().size()];
        for (int i = 0; i < mChosenCategoryAdapter.getCategoryList().size(); i++) {
            categories[i] = mChosenCategoryAdapter.getCategoryList().get(i).getId();
        }
        ArticleDatabaseService.setUserCategoryPosition(getLifecycleActivity(), categories);
    }

    private void sendStat() {
        // Page 0 maps to the add-view stat; every other page maps to the modify-view stat.
        final int statId = mMaUneCategory == 0 ? StatsConstants.TYPE_SETTINGS_MA_UNE_ADD_VIEW : StatsConstants.TYPE_SETTINGS_MA_UNE_MODIFY_VIEW;
        StatsManager.handleStat(getLifecycleActivity(), statId, null);
    }

    /**
     * Skipped when the fragment has no view, since the snackbar is anchored in the fragment's
     * nested_container.
     */
    private void showSnackMessage(final String message) {
        if (getView() != null) {
            UtilsBase.showNewSnack(getLifecycleActivity(), getView().findViewById(R.id.nested_container), -1, 0, message);
        }
    }

    @Override
    public void onDestroyView() {
        // Joins the chosen ids with underscores in mCategoryList order, not drag order, e.g.
        // chosen ids 3 and 7 give "3_7". If everything was unchosen, the value is an empty string.
        // It runs before super.onDestroyView.
        if ((mCategoryList != null) && (mCanSendStat)) {
            final StringBuilder categories = new StringBuilder();
            for (final Category category : mCategoryList) {
                if (category.isChosen()) {
                    if (categories.length() > 0) {
                        categories.append("_");
                    }
                    categories.append(category.getId());
                }
            }

            final Map<String, Object> eventData = new HashMap<>();
            eventData.put("value", categories.toString());
            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_MA_UNE_MODIFY_FINAL, eventData);
        }

        super.onDestroyView();

        // Null checks and resets make a later call skip what was already released.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The lists hold copies, not the cursor, so they stay. The destroyLoader call in
        // onLoadFinished lands here at once (the loader counts the data delivered before the
        // callback), and clearing would drop the lists just built and every later toggle.
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the current page's view each time the fragment starts.
        sendStat();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ends any drag in progress. The manager is created in onActivityCreated and only released
        // in onDestroyView, which comes after onStop.
        mRecyclerViewDragDropManager.cancelDrag();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or closed cursor is ignored, leaving both lists as they were.
        if (data != null && !data.isClosed()) {
            switch (loader.getId()) {
                case 1:
                    // Both lists are cleared first so a repeated delivery cannot duplicate
                    // entries.
                    mCategoryList.clear();
                    mChosenCategoryAdapter.getCategoryList().clear();
                    try {
                        if (data.moveToFirst()) {
                            while (!data.isAfterLast()) {
                                // The same instance goes into both lists, which
                                // changeCategoryVisibility relies on.
                                final Category category = Category.newInstance(data);
                                if (category.isChosen()) {
                                    mChosenCategoryAdapter.getCategoryList().add(category);
                                }
                                mCategoryList.add(category);
                                data.moveToNext();
                            }
                        }
                    } catch (final Exception e) {
                        // On a read failure, the error goes to the application when it implements
                        // the handler interface. Rows read before the failure are kept, and the
                        // sort and refresh below still run.
                        if (getLifecycleActivity() != null &&
                                getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
                            ((LeFenbelixApplicationInterface) getLifecycleActivity().getApplication()).handleException(e);
                        }
                    }
                    // Only the chosen list is sorted with CategoryComparator; mCategoryList keeps
                    // the cursor's position order.
                    Collections.sort(mChosenCategoryAdapter.getCategoryList(), new CategoryComparator());
                    mChosenCategoryAdapter.notifyDataSetChanged();
                    createChooseView();

                    // The loader is dropped after its first delivery, so the lists are built once
                    // and no later delivery replaces the user's edits.
                    LoaderManager.getInstance(this).destroyLoader(1);
                    break;
                default:
                    throw new UnsupportedOperationException("Problem with cursor: " + loader.getId());
            }
        }
    }

    /**
     * One row of the chosen list. It is an inner class so its remove mark can call
     * changeCategoryVisibility, which unchooses the row's category because every listed category
     * is chosen.
     */
    public class CategoryViewHolder extends AbstractDraggableItemViewHolder {

        private TextView mCategoryName;
        private ImageView mCloseMark;

        public CategoryViewHolder(final View v) {
            super(v);
            mCategoryName = v.findViewById(R.id.title);
            mCloseMark = v.findViewById(R.id.image_remove);
        }

        /**
         * Called on each bind, so a recycled holder's remove mark always acts on the id it
         * currently shows.
         */
        public void setData(final String name, final long categoryId) {
            mCategoryName.setText(name);
            mCloseMark.setOnClickListener(view -> changeCategoryVisibility(categoryId));
        }
    }

    /**
     * Serves the two views built in onCreateView instead of creating pages. instantiateItem adds
     * the stored view and returns it as the page key, isViewFromObject compares by identity, and
     * destroyItem detaches it. The fragment keeps the views, so pages are reused.
     */
    private class ChooseAdapter extends PagerAdapter {

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return mViews.length;
        }


        @Nullable
        @Override
        public CharSequence getPageTitle(final int position) {
            // Page 0 is titled with ma_une_add, every other page with ma_une_modify.
            return getString(position == 0 ? R.string.ma_une_add : R.string.ma_une_modify);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            container.addView(mViews[position]);
            return mViews[position];
        }

        @Override
        public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
            return view == object;
        }
    }

    /**
     * Backs the draggable chosen list. The fragment edits the list from getCategoryList directly
     * and must send the matching notify call after each edit.
     */
    private class ChosenCategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder>
            implements DraggableItemAdapter<CategoryViewHolder> {

        private List<Category> mCategoryList;

        public ChosenCategoryAdapter(final List<Category> categories) {
            mCategoryList = categories;
            // Item ids come from getItemId, which returns the category id.
            setHasStableIds(true);
        }

        public List<Category> getCategoryList() {
            return mCategoryList;
        }

        @Override
        public int getItemCount() {
            return mCategoryList.size();
        }

        @Override
        public long getItemId(int position) {
            // Positions beyond the list return Integer.MAX_VALUE instead of throwing.
            return position < mCategoryList.size() ? mCategoryList.get(position).getId() : 2147483647L;
        }

        /**
         * Removes the item and reinserts it at toPosition in the shortened list. For example, [A,
         * B, C] moved from 0 to 2 gives [B, C] and then [B, C, A].
         */
        @Override
        public void onMoveItem(final int fromPosition, final int toPosition) {
            if (fromPosition == toPosition) {
                return;
            }
            final Category removedCategory = mCategoryList.get(fromPosition);
            mCategoryList.remove(fromPosition);
            mCategoryList.add(toPosition, removedCategory);

            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
            // Guards against a position beyond the list, which binds nothing.
            if (position < mCategoryList.size()) {
                final Category category = mCategoryList.get(position);
                holder.setData(category.getName(), category.getId());
            }
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View v = inflater.inflate(R.layout.view_choose_modify_item, parent, false);
            final CategoryViewHolder vh = new CategoryViewHolder(v);
            return vh;
        }

        @Override
        public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
            return true;
        }

        @Override
        public void onItemDragStarted(int position) {
        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(final CategoryViewHolder holder, final int position) {
            // Every position from 0 to the last index is draggable.
            return new ItemDraggableRange(0, mCategoryList.size() - 1);
        }

        @Override
        public boolean onCheckCanStartDrag(final CategoryViewHolder holder, final int position, final int x, final int y) {
            // Any row can start a drag from any touch point; the manager only starts it on long
            // press.
            return true;
        }
    }
}
