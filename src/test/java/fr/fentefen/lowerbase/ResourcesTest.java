/*
 * Checks that the lowerbase package's string ids resolve, in the Robolectric application, to the
 * same main title as the app's own R and to the expected push title.
 */
package fr.fentefen.lowerbase;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void lowerBaseIdsResolveToTheLinkedAppTitles() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(fr.fentefen.lefigarov3.R.string.main_app_title), context.getString(R.string.main_app_title));
        assertEquals("Fenbelix Golf", context.getString(R.string.push_app_title));
    }
}
