/*
 * Builds its view in code: a ScrollView around a RadioGroup with one button per category that a
 * widget can show. The fixed categories come first, then the menu sections. Each button carries
 * its category id as tag. On a check, the id is stored, the widgets are told through a local
 * broadcast, the category is downloaded, and a stat with the button text is sent.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.model.graphql.Category;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.fragments.BaseFragment;
import fr.fentefen.lefigarov3.utils.Utils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings screen for the home-screen widgets: the category they show. The choice is stored as an
 * int under the key WidgetService reads, then the widgets reload and the category is downloaded.
 */
public class WidgetFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * The key is public so that other code can read the same preference.
     */
    public static final String PREF_WIDGET_CATEGORY = "com.fenbelix.figarogolf.settings.notifications.widget_category";

    public static WidgetFragment newInstance() {
        return new WidgetFragment();
    }

    /**
     * The tag is a Long, and findViewWithTag matches with equals, so a menu section that repeats a
     * fixed category, or a repeated section, gets only one button.
     */
    private void addChoice(RadioGroup group, long categoryId, String name, long current) {
        if (group.findViewWithTag(categoryId) != null) {
            return;
        }
        RadioButton button = new RadioButton(group.getContext());
        button.setId(View.generateViewId());
        button.setText(name);
        button.setTag(categoryId);
        group.addView(button);
        // The group has no listener yet while choices are added, so this initial check saves
        // nothing. If current matches no category, no button starts checked.
        if (categoryId == current) {
            button.setChecked(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        long current = UtilsBase.getWidgetCategory(context);
        // The group is built in code, with no layout file, so its buttons get ids from
        // View.generateViewId.
        RadioGroup group = new RadioGroup(context);
        // The home page, the flashes and the favourites, then the sections of the menu.
        addChoice(group, GraphQLCategories.MAIN_HP, ArticleDirectDatabase.getCategoryName(context, GraphQLCategories.MAIN_HP), current);
        addChoice(group, GraphQLCategories.FLASH_GOLF_NEWS, ArticleDirectDatabase.getCategoryName(context, GraphQLCategories.FLASH_GOLF_NEWS), current);
        addChoice(group, GraphQLCategories.FAVOURITES, ArticleDirectDatabase.getCategoryName(context, GraphQLCategories.FAVOURITES), current);
        for (Category category : ArticleDirectDatabase.getMenuGraphQLCategories(context)) {
            addChoice(group, category.getId(), category.getName(), current);
        }
        // The listener is attached only after every choice is added, so the pre-checked button
        // does not trigger a save.
        group.setOnCheckedChangeListener(this);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(group);
        // Here the view stat is sent when the view is created, not in onStart as on the other
        // settings screens.
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_WIDGET_VIEW, null);
        return scrollView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup also calls back when the check is cleared (id -1) and for the button being
        // unchecked. Both are filtered out here, so the rest runs once per real choice.
        RadioButton button = group.findViewById(checkedId);
        if (button == null || !button.isChecked()) {
            return;
        }
        // The tag was boxed from a long in addChoice, so unboxing it as Long succeeds.
        long categoryId = (Long) button.getTag();
        Context context = group.getContext();
        // The id is stored as an int, so only ids that fit in an int keep their value. apply()
        // writes asynchronously, while the broadcast and the download follow at once.
        context.getSharedPreferences(CommonsBase.PREFS_SAVE, Context.MODE_PRIVATE).edit().putInt(PREF_WIDGET_CATEGORY, (int) categoryId).apply();
        // Receivers registered with LocalBroadcastManager for "widget.category.changed" reload the
        // widgets.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("widget.category.changed"));
        Utils.downloadWidgetCategory(categoryId);
        Map<String, Object> options = new HashMap<>();
        options.put("value", String.valueOf(button.getText()));
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_WIDGET_SET, options);
    }
}
