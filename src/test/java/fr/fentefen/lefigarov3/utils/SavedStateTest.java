/*
 * Exercises UtilsBase's saving and loading of state that lives in CommonsBase's static fields,
 * with the Robolectric application as the Context. Each test sets the statics, saves them, clears
 * or removes them, then calls loadSavedState and reads the statics back. The After method resets
 * the user, both tokens and both ranking defaults, so no test sees another's values.
 */
package fr.fentefen.lefigarov3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.model.Configuration;
import fr.fentefen.lefigarov3.data.model.graphql.User;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        CommonsBase.sUser = null;
        CommonsBase.sAgoraToken = null;
        CommonsBase.sAgoraRefreshToken = null;
        CommonsBase.TOPIC_DEFAULT_RANKING_TYPE = "MOST_RECENT";
        CommonsBase.SECTION_DEFAULT_RANKING_TYPE = "EDITORIAL";
    }

    @Test
    public void defaultConfigurationIsUsableAndClamped() {
        // Nothing is loaded in this test, so the configuration must already be in place once the
        // application exists.
        Configuration configuration = CommonsBase.sConfiguration;
        assertNotNull(configuration);
        assertTrue(configuration.isNexusEnable());
        // formatConfiguration ran: the diaporama period default (-1) is raised to 2
        assertEquals(2, configuration.getDiaporamaAdsPeriod());
    }

    @Test
    public void downloadedRankingTypesSurviveARestart() {
        CommonsBase.TOPIC_DEFAULT_RANKING_TYPE = "EDITORIAL";
        CommonsBase.SECTION_DEFAULT_RANKING_TYPE = "MOST_RECENT";
        UtilsBase.saveDefaultRankingTypes(mContext);

        // The statics are nulled before loading, so the asserted values can only come back from
        // storage.
        CommonsBase.TOPIC_DEFAULT_RANKING_TYPE = null;
        CommonsBase.SECTION_DEFAULT_RANKING_TYPE = null;
        UtilsBase.loadSavedState(mContext);

        assertEquals("EDITORIAL", CommonsBase.TOPIC_DEFAULT_RANKING_TYPE);
        assertEquals("MOST_RECENT", CommonsBase.SECTION_DEFAULT_RANKING_TYPE);
    }

    @Test
    public void signedOutUserIsNotRestoredAtStart() {
        CommonsBase.sUser = new User("id", 1, "reader@mail.example", null, null, "reader", 2, null);
        CommonsBase.sAgoraToken = "token";
        UtilsBase.saveUser(mContext);
        UtilsBase.saveAgoraToken(mContext);

        UtilsBase.removeUser(mContext);
        UtilsBase.removeAgoraToken(mContext);
        // sUser is cleared by hand, so loadSavedState is the only way a user could come back.
        // sAgoraToken is not cleared here, so its null result must come from the remove or the
        // load.
        CommonsBase.sUser = null;
        UtilsBase.loadSavedState(mContext);

        assertNull(CommonsBase.sUser);
        assertNull(CommonsBase.sAgoraToken);
        assertFalse(UtilsBase.isPremium());
    }
}
