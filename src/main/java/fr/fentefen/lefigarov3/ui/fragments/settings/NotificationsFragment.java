/*
 * Settings screen that turns push notifications on or off, sets vibration and sound, and shows the
 * user's event, author and tag subscriptions as checkbox rows. onCreateView restores the three
 * switches from the settings preferences and fills one map of row views per section, keyed by
 * event key, author preference key or topic name. Clicking a row only flips its selected state on
 * screen. onDestroyView reads those states back to unsubscribe unchecked events and authors, and
 * sends a tag call only where a tag's state differs from the one recorded at creation. Switch
 * changes are stored at once and reported through StatsManager.handleStat.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import fr.fentefen.lefigarov3.ui.fragments.BaseFragment;

import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.BaseDownloadService;
import fr.fentefen.lefigarov3.data.OtherDownloadService;
import fr.fentefen.lefigarov3.data.model.tags.Tag;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class NotificationsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set as the tag of a tag row's checkbox when the topic was already saved at creation;
     * onDestroyView compares its presence with the current selection to find changed rows.
     */
    private static final String SELECTED_TAG = "Selected";

    /**
     * Author rows keyed by the author preference key, filled in onCreateView and read in
     * onDestroyView to find authors the user unchecked.
     */
    private Map<String, View> mAuthorViews = new HashMap<>();
    /**
     * Tag rows keyed by topic name, holding both saved topics and suggested ones.
     */
    private Map<String, View> mTagsViews = new HashMap<>();
    /**
     * Event rows keyed by event key, holding only subscribed events that are currently ongoing.
     */
    private Map<String, View> mEventViews = new HashMap<>();

    /**
     * Flips the checkbox of the row stored under name; an unknown name or a row without
     * checkbox_background does nothing.
     */
    private void handleClickCheckbox(String name, Map<String, View> map) {
        View view = map.get(name);
        if (view != null) {
            final View checkbox = view.findViewById(R.id.checkbox_background);
            if (checkbox != null) {
                handleMyCheckbox(checkbox, !checkbox.isSelected());
            }
        }
    }

    /**
     * Gives the checkbox, its mark and its label the same selected state, and swaps the label
     * between the selected and not-selected strings; onDestroyView later reads only the checkbox's
     * own selected state.
     */
    private void handleMyCheckbox(View checkbox, boolean value) {
        checkbox.setSelected(value);
        checkbox.findViewById(R.id.mark).setSelected(value);
        checkbox.findViewById(R.id.name).setSelected(value);
        ((TextView) checkbox.findViewById(R.id.name)).setText(value ? R.string.settings_notifications_selected : R.string.settings_notifications_not_selected);
    }

    /**
     * Matches the dimmed state to the main switch. Only when init is false does it also store the
     * switch state and, if the switch is on, request the token through OtherDownloadService, so
     * the call at creation writes nothing.
     */
    private void handleNotificationSwitch(boolean init) {
        if (getView() != null) {
            boolean isChecked = ((Switch) getView().findViewById(R.id.settings_notifications_enable_switch)).isChecked();
            // Passing the negation means dimming is applied while notifications are off.
            makeAlpha(!isChecked);
            if (!init) {
                getLifecycleActivity()
                        .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("com.fenbelix.figarogolf.settings.notifications", isChecked)
                        .apply();
                if (isChecked) {
                    OtherDownloadService.getFcmToken(getLifecycleActivity());
                }
            }
        }
    }

    /**
     * enable true stands for notifications off: the options block drops to half opacity and both
     * enable_push_layout and clickable_catcher become visible, while false restores full opacity
     * and hides both.
     */
    private void makeAlpha(boolean enable) {
        if (getView() != null) {
            getView().findViewById(R.id.notification_alpha_part).setAlpha(enable ? 0.5f : 1.0f);
            getView().findViewById(R.id.enable_push_layout).setVisibility(enable ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.clickable_catcher).setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has restored the switch, so getView() is available and the
        // overlay reflects the stored state without writing it back.
        handleNotificationSwitch(true);
    }

    /**
     * Shared by the three switches and told apart by view id; each case stores its preference and
     * reports a push-subscribe stat with the option label and the new state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Map<String, Object> keys = new HashMap<>();
        switch (buttonView.getId()) {
            case R.id.settings_notifications_enable_switch:
                // The synchronous commit stores false, then handleNotificationSwitch(false) stores
                // the switch's actual state with apply, so the last value written follows the
                // switch.
                getLifecycleActivity()
                        .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("com.fenbelix.figarogolf.settings.notifications", false)
                        .commit();
                handleNotificationSwitch(false);

                keys.put("value", getString(R.string.settings_notifications_option_enable_text));
                keys.put("is_subsribe", isChecked);
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_PUSH_SUBSCRIBE, keys);
                break;
            // Vibration and sound are kept as separate booleans, read back in onCreateView with
            // true as default.
            case R.id.settings_notifications_option_vibration_switch:
                getLifecycleActivity()
                        .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("com.fenbelix.figarogolf.settings.notifications.vibration", isChecked)
                        .apply();

                keys.put("value", getString(R.string.settings_notifications_option_vibration_text));
                keys.put("is_subsribe", isChecked);
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_PUSH_SUBSCRIBE, keys);
                break;
            case R.id.settings_notifications_option_sound_switch:
                getLifecycleActivity()
                        .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("com.fenbelix.figarogolf.settings.notifications.sound", isChecked)
                        .apply();

                keys.put("value", getString(R.string.settings_notifications_option_sound_text));
                keys.put("is_subsribe", isChecked);
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_PUSH_SUBSCRIBE, keys);
                break;
        }
    }

    /**
     * Handles the button on the enable prompt that makeAlpha shows while notifications are off.
     */
    @Override
    public void onClick(View v) {
        Map<String, Object> keys = new HashMap<>();
        switch (v.getId()) {
            case R.id.enable_push_button:
                StatsManager.handleStat(requireActivity(), StatsConstants.TYPE_MAIN_NOTIFICATION_SWITCH, null);

                // Stored synchronously before the switch is changed, so the preference already
                // reads true when handleNotificationSwitch runs.
                getLifecycleActivity()
                        .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("com.fenbelix.figarogolf.settings.notifications", true)
                        .commit();

                Switch enableSwitch = (Switch) getView().findViewById(R.id.settings_notifications_enable_switch);
                // The listener is detached while the switch is checked by code so onCheckedChanged
                // does not run and send a second stat; it is attached again right after.
                enableSwitch.setOnCheckedChangeListener(null);
                enableSwitch.setChecked(true);
                enableSwitch.setOnCheckedChangeListener(this);
                // With the switch now checked, this hides the prompt, stores true and requests the
                // token.
                handleNotificationSwitch(false);

                keys.put("value", getString(R.string.settings_notifications_option_enable_text));
                keys.put("is_subsribe", true);
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_PUSH_SUBSCRIBE, keys);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);

        // Missing preferences default to true, and the switches are set before their listeners are
        // attached, so restoring them does not reach onCheckedChanged.
        SharedPreferences sharedPreferences = getLifecycleActivity()
                .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE);
        ((Switch) v.findViewById(R.id.settings_notifications_enable_switch)).setChecked(
                sharedPreferences.getBoolean("com.fenbelix.figarogolf.settings.notifications", true));
        ((Switch) v.findViewById(R.id.settings_notifications_option_vibration_switch)).setChecked(
                sharedPreferences.getBoolean("com.fenbelix.figarogolf.settings.notifications.vibration", true));
        ((Switch) v.findViewById(R.id.settings_notifications_option_sound_switch)).setChecked(
                sharedPreferences.getBoolean("com.fenbelix.figarogolf.settings.notifications.sound", true));

        ((Switch) v.findViewById(R.id.settings_notifications_enable_switch)).setOnCheckedChangeListener(this);
        ((Switch) v.findViewById(R.id.settings_notifications_option_vibration_switch)).setOnCheckedChangeListener(this);
        ((Switch) v.findViewById(R.id.settings_notifications_option_sound_switch)).setOnCheckedChangeListener(this);

        v.findViewById(R.id.back).setOnClickListener((v2) -> getLifecycleActivity().onBackPressed());

        v.findViewById(R.id.enable_push_button).setOnClickListener(this);

        // Events
        Set<String> events = getLifecycleActivity()
                .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                .getStringSet("com.fenbelix.figarogolf.settings.events_subscribed", new TreeSet<>());
        ViewGroup eventsLayout = (ViewGroup) v.findViewById(R.id.events_items);
        eventsLayout.removeAllViews();
        mEventViews.clear();
        boolean firstAdd = true;
        // An event gets a row only if ArticleCommons.sEvents has it and it is currently ongoing;
        // rows start checked because they come from the subscribed set.
        for (String event : events) {
            if (ArticleCommons.sEvents.get(event) == null ||
                    !ArticleCommons.sEvents.get(event).isCurrentlyOngoing()) {
                continue;
            }
            // Inflated without a parent; addView attaches it to the section layout further down.
            View eventsItem = inflater.inflate(R.layout.view_notification_item, null);
            ((TextView) eventsItem.findViewById(R.id.title)).setText(ArticleCommons.sEvents.get(event).getTitle());
            handleMyCheckbox(eventsItem.findViewById(R.id.checkbox_background), true);
            eventsItem.findViewById(R.id.layout).setOnClickListener(v1 -> handleClickCheckbox(event, mEventViews));
            // The first row of each section hides its separator, so the list starts without a
            // divider.
            if (firstAdd) {
                eventsItem.findViewById(R.id.separator).setVisibility(View.GONE);
                firstAdd = false;
            }
            mEventViews.put(event, eventsItem);
            eventsLayout.addView(eventsItem);
        }
        // The events header is hidden when no subscribed event qualified.
        v.findViewById(R.id.events_top_layout).setVisibility((eventsLayout.getChildCount() > 0) ? View.VISIBLE : View.GONE);

        // Authors
        SharedPreferences prefsAuthors = getLifecycleActivity()
                .getSharedPreferences("com.fenbelix.figarogolf.author_save_new", Context.MODE_PRIVATE);
        mAuthorViews.clear();
        // Every entry in the author preferences becomes a checked row; the section header is
        // hidden when there are none.
        if (prefsAuthors.getAll() != null && prefsAuthors.getAll().size() > 0) {
            ViewGroup authorsLayout = (ViewGroup) v.findViewById(R.id.authors_items);
            authorsLayout.removeAllViews();
            firstAdd = true;
            for (String key : prefsAuthors.getAll().keySet()) {
                View authorsItem = inflater.inflate(R.layout.view_notification_item, null);
                handleMyCheckbox(authorsItem.findViewById(R.id.checkbox_background), true);
                String name = "author_" + key;
                // A String value is used as the title, otherwise the title is "author_" plus the
                // key, e.g. key 42 with a non-String value shows "author_42".
                if (prefsAuthors.getAll().get(key) instanceof String) {
                    name = prefsAuthors.getString(key, "");
                }
                ((TextView) authorsItem.findViewById(R.id.title)).setText(name);
                authorsItem.findViewById(R.id.layout).setOnClickListener(v1 -> handleClickCheckbox(key, mAuthorViews));
                if (firstAdd) {
                    authorsItem.findViewById(R.id.separator).setVisibility(View.GONE);
                    firstAdd = false;
                }
                mAuthorViews.put(key, authorsItem);
                authorsLayout.addView(authorsItem);
            }
        } else {
            v.findViewById(R.id.authors_top_layout).setVisibility(View.GONE);
        }

        // Tags
        SharedPreferences prefsTags = getLifecycleActivity()
                .getSharedPreferences("com.fenbelix.figarogolf.user_hot_tag_save", Context.MODE_PRIVATE);
        // tagsSaved holds topics already stored, tagsToUse removes duplicate topics across
        // families, and tagsDisplayed keeps insertion order so saved topics come first and
        // suggestions follow.
        Map<String, String> tagsToUse = new HashMap<>();
        Map<String, String> tagsSaved = new HashMap<>();
        Map<String, String> tagsDisplayed = new LinkedHashMap<>();
        if (prefsTags.getAll() != null && prefsTags.getAll().size() > 0) {
            for (String key : prefsTags.getAll().keySet()) {
                // The key is the fallback when no value is stored under it.
                String value = prefsTags.getString(key, key);
                tagsSaved.put(key, value);
                tagsDisplayed.put(key, value);
            }
        }
        if (ArticleCommons.sTagsFamily != null) {
            // addedNumber counts each distinct topic met across all families, saved ones included,
            // so suggestions come only from the first five distinct topics; e.g. if two of those
            // five are already saved, three suggested rows are added.
            int addedNumber = 0;
            for (TagFamily family : ArticleCommons.sTagsFamily) {
                if (family.getTags() != null) {
                    for (Tag tag : family.getTags()) {
                        // Null tags and tags lacking a name or topic name are skipped and do not
                        // count toward the five.
                        if (tag != null && !TextUtils.isEmpty(tag.getName()) &&
                                !TextUtils.isEmpty(tag.getTopicName())) {
                            if (!tagsToUse.containsKey(tag.getTopicName())) {
                                tagsToUse.put(tag.getTopicName(), tag.getName());
                                if (addedNumber < 5 && !tagsDisplayed.containsKey(tag.getTopicName())) {
                                    tagsDisplayed.put(tag.getTopicName(), tag.getName());
                                }
                                addedNumber++;
                            }
                        }
                    }
                }
            }
        }
        mTagsViews.clear();
        if (tagsDisplayed.size() > 0) {
            ViewGroup tagsLayout = (ViewGroup) v.findViewById(R.id.tags_items);
            tagsLayout.removeAllViews();
            firstAdd = true;
            for (String tag : tagsDisplayed.keySet()) {
                View tagsItem = inflater.inflate(R.layout.view_notification_item, null);
                // Saved topics start checked and suggestions start unchecked.
                handleMyCheckbox(tagsItem.findViewById(R.id.checkbox_background), tagsSaved.containsKey(tag));
                // The view tag remembers the initial state so that only changed tags are sent on exit
                if (tagsSaved.containsKey(tag)) {
                    tagsItem.findViewById(R.id.checkbox_background).setTag(SELECTED_TAG);
                } else {
                    tagsItem.findViewById(R.id.checkbox_background).setTag(null);
                }
                ((TextView) tagsItem.findViewById(R.id.title)).setText(tagsDisplayed.get(tag));
                tagsItem.findViewById(R.id.layout).setOnClickListener(v1 -> handleClickCheckbox(tag, mTagsViews));
                if (firstAdd) {
                    tagsItem.findViewById(R.id.separator).setVisibility(View.GONE);
                    firstAdd = false;
                }
                mTagsViews.put(tag, tagsItem);
                tagsLayout.addView(tagsItem);
            }
        } else {
            // Hidden when there is neither a saved topic nor a suggestion.
            v.findViewById(R.id.tags_top_layout).setVisibility(View.GONE);
        }

        // On Oreo and later the sound and vibration row is hidden.
        if (UtilsBase.hasOreo()) {
            v.findViewById(R.id.sound_vibration_layout).setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // The row maps still hold the views after super.onDestroyView, so their selected states
        // can be read here.
        super.onDestroyView();

        // Events
        Set<String> events = new TreeSet<>();
        // The stored set is copied into a new TreeSet, which is edited and written back.
        events.addAll(getLifecycleActivity()
                .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                .getStringSet("com.fenbelix.figarogolf.settings.events_subscribed", new TreeSet<>()));
        boolean eventsChanged = false;
        for (String eventKey : mEventViews.keySet()) {
            // Each unchecked event is unsubscribed using GCM_PREFIX_EVENTS plus its key, removed
            // from the set and reported; checked rows are left untouched.
            if (!mEventViews.get(eventKey).findViewById(R.id.checkbox_background).isSelected() ) {
                BaseDownloadService.subscribePush(getLifecycleActivity(), CommonsBase.GCM_PREFIX_EVENTS + eventKey, false);
                events.remove(eventKey);
                eventsChanged = true;

                Map<String, Object> keys = new HashMap<>();
                keys.put("event_name", ((TextView) mEventViews.get(eventKey).findViewById(R.id.title)).getText().toString());
                keys.put("topic_value", CommonsBase.GCM_PREFIX_EVENTS + eventKey);
                keys.put("is_subsribe", false);
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_EVENT_SUBSCRIBE, keys);
            }
        }
        // The set is written and the main home-page section URI is notified only when at least one
        // event was removed.
        if (eventsChanged) {
            getLifecycleActivity()
                    .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                    .edit()
                    .putStringSet("com.fenbelix.figarogolf.settings.events_subscribed", events)
                    .commit();
            getLifecycleActivity().getContentResolver().notifyChange(ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(GraphQLCategories.MAIN_HP), null);
        }

        // Authors
        SharedPreferences prefsAuthors = getLifecycleActivity()
                .getSharedPreferences("com.fenbelix.figarogolf.author_save_new", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorAuthors = prefsAuthors.edit();
        for (String key : mAuthorViews.keySet()) {
            // Each unchecked author is unsubscribed from "graphql_golf_authors_" plus its key and
            // its preference entry removed; the editor is committed even when nothing changed.
            if (!mAuthorViews.get(key).findViewById(R.id.checkbox_background).isSelected()) {
                BaseDownloadService.subscribePush(getLifecycleActivity(), "graphql_golf_authors_" + key, false);
                editorAuthors.remove(key);

                Map<String, Object> keys = new HashMap<>();
                keys.put("author_name", ((TextView) mAuthorViews.get(key).findViewById(R.id.title)).getText().toString());
                keys.put("is_subsribe", false);
                keys.put("location", "parameters");
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_ARTICLE_AUTHOR_SUBSCRIBE, keys);
            }
        }
        editorAuthors.commit();

        // Tags
        for (String tag : mTagsViews.keySet()) {
            // A tag is sent only when its state changed: unchecked with the marker means it was
            // saved and is now off, checked without the marker means a suggestion is now on; the
            // current state is passed as the subscribe flag.
            if ((!mTagsViews.get(tag).findViewById(R.id.checkbox_background).isSelected() &&
                    mTagsViews.get(tag).findViewById(R.id.checkbox_background).getTag() != null) ||
                    (mTagsViews.get(tag).findViewById(R.id.checkbox_background).isSelected() &&
                            mTagsViews.get(tag).findViewById(R.id.checkbox_background).getTag() == null)) {
                OtherDownloadService.subscribeToHotTag(getLifecycleActivity(),
                        tag,
                        ((TextView) mTagsViews.get(tag).findViewById(R.id.title)).getText().toString(),
                        mTagsViews.get(tag).findViewById(R.id.checkbox_background).isSelected());

                Map<String, Object> keys = new HashMap<>();
                keys.put("value", CommonsBase.GCM_PREFIX_HOT_TAGS + tag);
                keys.put("is_subsribe", mTagsViews.get(tag).findViewById(R.id.checkbox_background).isSelected());
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_PUSH_SUBSCRIBE, keys);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported on every start, including returns to this screen.
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_NOTIFICATION_VIEW, null);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (getView() != null) {
            // Builds a summary of the three switches in the order main, vibration, sound, each as
            // its option label or "Off" and each followed by "_", e.g. main on with the other two
            // off gives the enable label then "_Off_Off_".
            StringBuilder value = new StringBuilder();
            value.append(((Switch) getView().findViewById(R.id.settings_notifications_enable_switch)).isChecked() ?
                    getString(R.string.settings_notifications_option_enable) : "Off");
            value.append("_");
            value.append(((Switch) getView().findViewById(R.id.settings_notifications_option_vibration_switch)).isChecked() ?
                    getString(R.string.settings_notifications_option_vibration) : "Off");
            value.append("_");
            value.append(((Switch) getView().findViewById(R.id.settings_notifications_option_sound_switch)).isChecked() ?
                    getString(R.string.settings_notifications_option_sound) : "Off");
            value.append("_");

            Map<String, Object> keys = new HashMap<>();
            keys.put("value", value.toString());
            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_NOTIFICATION_FULL_SET, keys);
        }
    }
}
