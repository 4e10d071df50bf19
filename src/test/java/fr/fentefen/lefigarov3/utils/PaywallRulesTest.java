/*
 * Checks how UtilsBase's premium, restricted-content and ads answers follow the static
 * CommonsBase.sUser and sIsArticleRestricted, with one reader profile per test.
 */
package fr.fentefen.lefigarov3.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.data.model.graphql.User;

@RunWith(RobolectricTestRunner.class)
public class PaywallRulesTest {

    /**
     * Both fields are static and outlive each test, so they go back to no user and a restricted
     * article.
     */
    @After
    public void resetUser() {
        CommonsBase.sUser = null;
        CommonsBase.sIsArticleRestricted = true;
    }

    /**
     * Builds users that differ only in premium level: the tests pass 0 for no subscription and 2
     * for premium.
     */
    private static User user(int premiumLevel) {
        return new User("id", 1, "reader@mail.example", null, null, "reader", premiumLevel, null);
    }

    @Test
    public void anonymousReaderIsLockedOutAndSeesAds() {
        CommonsBase.sUser = null;
        assertFalse(UtilsBase.isPremium());
        assertFalse(UtilsBase.canShowRestrictedContent());
        assertTrue(UtilsBase.canShowAds());
    }

    @Test
    public void signedInReaderWithoutSubscriptionStaysLockedOut() {
        CommonsBase.sUser = user(0);
        assertFalse(UtilsBase.isPremium());
        assertFalse(UtilsBase.canShowRestrictedContent());
        assertTrue(UtilsBase.canShowAds());
    }

    @Test
    public void premiumReaderReadsRestrictedContentWithoutAds() {
        CommonsBase.sUser = user(2);
        assertTrue(UtilsBase.isPremium());
        assertTrue(UtilsBase.canShowRestrictedContent());
        assertFalse(UtilsBase.canShowAds());
    }

    @Test
    public void unrestrictedArticlesAreReadableByAnyone() {
        // sUser is still null from the After reset, so an anonymous reader may read here while
        // staying non-premium.
        CommonsBase.sIsArticleRestricted = false;
        assertTrue(UtilsBase.canShowRestrictedContent());
        assertFalse(UtilsBase.isPremium());
    }
}
