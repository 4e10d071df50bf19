/*
 * Screen for choosing which categories to download for offline reading. onCreateView lists the
 * fixed additional categories followed by the menu categories from ArticleDirectDatabase, each row
 * checked and given its category id as view id. Clicks flip one row or all rows, and
 * handleDownloadAllLayout then refreshes the three-state master checkbox and the download button.
 * The download button gathers the checked ids, reports them, schedules GraphQLDownloadAllWorker,
 * stores the time and leaves the screen.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import fr.fentefen.lefigarov3.ui.fragments.BaseFragment;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.ArticleHpCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.data.work.GraphQLDownloadAllWorker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Whether every row is checked; handleDownloadAllLayout recomputes it and the master toggle
     * flips it.
     */
    private boolean isAllSelected = true;
    /**
     * One clickable layout per category, in list order, whose view id is the category id.
     */
    private View[] mViews;

    /**
     * Scans rows and stops once both a checked and an unchecked row are seen; e.g. rows on, off,
     * on stop at the second row, giving the middle icon with the button enabled. With no rows,
     * isAllSelected stays true, so the full icon shows while the button is disabled.
     */
    private void handleDownloadAllLayout() {
        if (getView() != null) {
            boolean isAtLeastOneSelected = false;
            isAllSelected = true;
            for (View view : mViews) {
                if (view.findViewById(R.id.checkbox).isSelected()) {
                    isAtLeastOneSelected = true;
                } else {
                    isAllSelected = false;
                }
                if (isAtLeastOneSelected && !isAllSelected) {
                    break;
                }
            }

            if (isAllSelected) {
                ((ImageView) getView().findViewById(R.id.download_all_checkbox)).setImageResource(R.drawable.download_checkbox_on);
            } else if (isAtLeastOneSelected) {
                ((ImageView) getView().findViewById(R.id.download_all_checkbox)).setImageResource(R.drawable.download_checkbox_middle);
            } else {
                ((ImageView) getView().findViewById(R.id.download_all_checkbox)).setImageResource(R.drawable.download_checkbox_off);
            }

            // When nothing is checked the button is disabled and its layout dimmed to half
            // opacity.
            if (isAtLeastOneSelected) {
                getView().findViewById(R.id.download_all_button).setEnabled(true);
                getView().findViewById(R.id.download_all_button_layout).setAlpha(1.0f);
            } else {
                getView().findViewById(R.id.download_all_button).setEnabled(false);
                getView().findViewById(R.id.download_all_button_layout).setAlpha(0.5f);
            }
        }
    }

    public static OfflineFragment newInstance() {
        return new OfflineFragment();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download_all_button) {
            // Checked ids are joined with "_", e.g. ids 12 and 7 give "12_7", sent under both stat
            // keys.
            StringBuilder value = new StringBuilder();
            List<Long> categories = new ArrayList<>();
            for (View view : mViews) {
                if (view.findViewById(R.id.checkbox).isSelected()) {
                    categories.add((long)view.getId());
                    if (value.length() > 0) {
                        value.append("_");
                    }
                    value.append(view.getId());
                }
            }

            Map<String, Object> keys = new HashMap<>();
            keys.put("value", value.toString());
            keys.put("krux_value", value.toString());
            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_DOWNLOAD_ALL_SET, keys);

            GraphQLDownloadAllWorker.Companion.scheduleWork(categories);

            // The timestamp is shown as the last-download line the next time onCreateView runs.
            getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                    .edit()
                    .putLong("com.fenbelix.figarogolf.settings.download_all_time", System.currentTimeMillis())
                    .apply();

            getLifecycleActivity().onBackPressed();
        } else if (v.getId() == R.id.download_all_layout) {
            // Flips from the stored flag, so from a mixed state, where it is false, one tap checks
            // every row.
            isAllSelected = !isAllSelected;
            for (View view : mViews) {
                view.findViewById(R.id.checkbox).setSelected(isAllSelected);
            }
            handleDownloadAllLayout();
        } else {
            // Category rows carry the category id as their view id
            for (View view : mViews) {
                // Category rows carry the category id as view id, so the clicked row is found by
                // comparing ids.
                if (view.getId() == v.getId()) {
                    view.findViewById(R.id.checkbox).setSelected(!view.findViewById(R.id.checkbox).isSelected());
                    handleDownloadAllLayout();
                    return;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offline, container, false);

        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < ArticleHpCommons.OFFLINE_ADDITIONAL_CATEGORIES.size(); i++) {
            Category category = new Category();
            category.setId(ArticleHpCommons.OFFLINE_ADDITIONAL_CATEGORIES.get(i).getCategoryId());
            category.setName(ArticleHpCommons.OFFLINE_ADDITIONAL_CATEGORIES.get(i).getName());
            categories.add(category);

        }
        categories.addAll(ArticleDirectDatabase.getMenuGraphQLCategories(getLifecycleActivity()));
        ViewGroup layout = (ViewGroup) v.findViewById(R.id.category_layout);
        layout.removeAllViews();
        mViews = new View[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            View categoryView = inflater.inflate(R.layout.view_offline_category_item, null);
            mViews[i] = categoryView.findViewById(R.id.layout);
            ((TextView) categoryView.findViewById(R.id.text)).setText(category.getName());
            categoryView.findViewById(R.id.layout).setOnClickListener(this);
            // The id is replaced after the listener is attached; onClick relies on this id to find
            // the row and to read the category id.
            categoryView.findViewById(R.id.layout).setId((int)category.getId());
            categoryView.findViewById(R.id.checkbox).setSelected(true);
            layout.addView(categoryView);
        }

        long timeLeast = getLifecycleActivity()
                .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                .getLong("com.fenbelix.figarogolf.settings.download_all_time", 0L);
        // A stored time of 0, the default, means no download was ever started, so the line is
        // hidden; otherwise the time is formatted with DOWNLOAD_ALL_FORMAT and lowercased.
        if (timeLeast > 0) {
            v.findViewById(R.id.download_last_info).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.download_last_info)).setText(getString(R.string.settings_offline_last_download,
                    CommonsBase.DOWNLOAD_ALL_FORMAT.format(new Date(timeLeast)).toLowerCase()));
        } else {
            v.findViewById(R.id.download_last_info).setVisibility(View.GONE);
        }

        v.findViewById(R.id.back).setOnClickListener((v2) -> getLifecycleActivity().onBackPressed());

        v.findViewById(R.id.download_all_button).setOnClickListener(this);
        v.findViewById(R.id.download_all_layout).setOnClickListener(this);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported on every start of the screen.
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_DOWNLOAD_ALL_VIEW, null);
    }
}
