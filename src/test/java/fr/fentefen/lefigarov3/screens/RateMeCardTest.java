/*
 * Drives the home feed's rate-me card through one full exchange under Robolectric. The rate
 * settings are parsed from stubs/data/configuration.json into the static RateMeCommons.sRate, and
 * a usage history written to shared preferences makes RateMeUtils.canShowRateMe true. The card is
 * bound and answered yes, then bound again and answered no. The test checks the listener's
 * recorded action codes and that canShowRateMe turns false.
 */
package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.RateMeCommons;
import fr.fentefen.lefigarov3.data.model.graphql.helper.ConfigurationResponse;
import fr.fentefen.lefigarov3.utils.RateMeUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * The rate-me card of the home feed: shown to an active reader, yes leads to the rate prompt and no
 * there ends the card.
 */
@RunWith(RobolectricTestRunner.class)
public class RateMeCardTest {

    @Test
    public void activeReaderIsAskedThenRatePromptThenCardEnds() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/data/configuration.json")), StandardCharsets.UTF_8);
        // Must be set before the loop below, which reads its usage limit.
        RateMeCommons.sRate = CommonsLowerBase.sGson.fromJson(json, ConfigurationResponse.class).getRate();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Used on each of the last usageLimit days
        Set<String> days = new HashSet<>();
        for (int i = 0; i < RateMeCommons.sRate.getUsageLimit(); i++) {
            // One entry per day as a string of start-of-day millis: with a limit of 3 the set
            // holds offsets 0, -1 and -2.
            days.add(String.valueOf(UtilsBase.getTimeMillisOfStartDay(System.currentTimeMillis(), -i)));
        }
        // commit() writes synchronously, so the history is stored before canShowRateMe is asked.
        activity.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).edit()
                .putStringSet("com.fenbelix.figarogolf.settings.rate_me_activity", days).commit();
        assertTrue(RateMeUtils.canShowRateMe(activity));

        List<Integer> actions = new ArrayList<>();
        View card = activity.getLayoutInflater().inflate(R.layout.card_rate_me, null);
        // Only the action code is recorded; the type argument is ignored.
        RateMeUtils.bindView(card, activity, (type, action) -> actions.add(action));
        assertEquals(activity.getString(R.string.rate_me_new), ((TextView) card.findViewById(R.id.rate_me_text)).getText().toString());
        card.findViewById(R.id.rate_me_yes).performClick();

        // The same view is bound again after the yes click, and the next text check reads its new
        // state.
        RateMeUtils.bindView(card, activity, (type, action) -> actions.add(action));
        assertEquals(activity.getString(R.string.rate_me_rate), ((TextView) card.findViewById(R.id.rate_me_text)).getText().toString());
        card.findViewById(R.id.rate_me_no).performClick();
        // 1 rebinds the card, 2 removes it
        assertEquals(List.of(1, 2), actions);
        // The no answer alone turns this false, since the usage history written above is left
        // unchanged.
        assertFalse(RateMeUtils.canShowRateMe(activity));
    }
}
