/*
 * Turns a hot-tag notification topic on and then off in the notification settings. The test
 * defines a single tag family in ArticleCommons.sTagsFamily. toggleMasters shows
 * NotificationsFragment, taps the Masters row, replaces the fragment to close the screen and then
 * drains the services that were started. OtherDownloadService intents are run on the spot, and the
 * first intent carrying the masters category id is returned so the test can read its subscribe
 * flag. Both calls share one host and one preferences file, so the second call undoes the first.
 */
package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.OtherDownloadService;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;
import fr.fentefen.lefigarov3.ui.fragments.settings.NotificationsFragment;

/**
 * A hot-tag topic turned on, then off, in the notification settings: the choice is applied when
 * the screen closes, through the download services that store it and (un)subscribe the topic.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTopicsTest {

    /**
     * Every started service is read from this application's shadow.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Opens the settings, taps the tag's row, closes the screen and runs the started services; the topic request is returned. */
    private Intent toggleMasters(FragmentActivity host) {
        // A new NotificationsFragment on each call, so its rows are built again from the current
        // state.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, NotificationsFragment.newInstance()).commitNow();
        View tags = host.findViewById(R.id.tags_items);
        View row = null;
        for (int i = 0; i < ((ViewGroup) tags).getChildCount(); i++) {
            View item = ((ViewGroup) tags).getChildAt(i);
            // The row is matched by its title. If no row is titled Masters, row stays null and the
            // click below throws.
            if ("Masters".contentEquals(((TextView) item.findViewById(R.id.title)).getText())) row = item;
        }
        row.findViewById(R.id.layout).performClick();
        // Replacing the settings fragment with an empty one ends its life, which is when the
        // choice is applied.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Fragment()).commitNow();

        Intent request;
        // Pops started services until none is left. Each OtherDownloadService intent is run
        // synchronously through create and handleIntent, and any services it starts are seen by
        // this same loop.
        while ((request = shadowOf(mApp).getNextStartedService()) != null) {
            if (request.getComponent() != null && request.getComponent().getClassName().equals(OtherDownloadService.class.getName())) {
                Robolectric.buildIntentService(OtherDownloadService.class, request).create().handleIntent();
            } else if ("graphql_golf_tags_masters".equals(request.getStringExtra("category_id"))) {
                return request;
            }
        }
        throw new AssertionError("no topic request");
    }

    @Test
    public void hotTagOnThenOff() {
        // One family with search true and one tag: value Masters, topic masters. The loop above
        // looks for the category id graphql_golf_tags_masters.
        ArticleCommons.sTagsFamily = CommonsLowerBase.sGson.fromJson("[{\"search\":true,\"tags\":[{\"tagvalue\":\"Masters\",\"tagtopic\":\"masters\"}]}]",
                new TypeToken<List<TagFamily>>() {}.getType());
        // The file holding the chosen hot tags, keyed by topic with the tag value as value.
        SharedPreferences saved = mApp.getSharedPreferences("com.fenbelix.figarogolf.user_hot_tag_save", Context.MODE_PRIVATE);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.setContentView(R.layout.activity_fragment_host);

        assertTrue(toggleMasters(host).getBooleanExtra("subscribe", false));
        assertEquals("Masters", saved.getString("masters", null));

        // The default here is true, so a missing extra would fail. Turning the tag off removes the
        // key rather than changing its value.
        assertFalse(toggleMasters(host).getBooleanExtra("subscribe", true));
        assertFalse(saved.contains("masters"));
    }
}
