/*
 * Checks that LifecycleAdHandler destroys the tracked banners that sit under a given view, leaves
 * them out of later lifecycle calls, and still pauses and destroys the rest. The banners override
 * pause and destroy with counters, so no ad is loaded and each assertion reads how many calls
 * reached a banner.
 */
package fr.fentefen.lefigarov3.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.BaseAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LifecycleAdHandlerTest {

    /** A banner that counts the lifecycle calls it gets. */
    static class CountingBanner extends BaseAdView {
        int paused;
        int destroyed;

        CountingBanner(Context context) {
            super(context);
        }

        @Override
        public void pause() {
            paused++;
        }

        @Override
        public void destroy() {
            destroyed++;
        }
    }

    @Test
    public void destroyAllBannersDestroysTaggedBannersAndStopsPausingThem() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout holder = new FrameLayout(context);
        FrameLayout inner = new FrameLayout(context);
        holder.addView(inner);
        CountingBanner tagged = new CountingBanner(context);
        tagged.setTag("ads");
        // Placed inside an inner layout rather than directly in the holder, so the test covers a
        // banner more than one level below the view passed to destroyAllBanners.
        inner.addView(tagged);
        CountingBanner elsewhere = new CountingBanner(context);

        LifecycleAdHandler handler = new LifecycleAdHandler();
        handler.addBanner(tagged);
        handler.addBanner(elsewhere);
        // A null banner is accepted, and the calls below must not fail on it.
        handler.addBanner(null);

        handler.destroyAllBanners(holder);
        handler.pause();

        assertEquals(1, tagged.destroyed);
        assertEquals(0, tagged.paused);
        assertEquals(0, elsewhere.destroyed);
        assertEquals(1, elsewhere.paused);

        handler.destroy();
        assertEquals(1, tagged.destroyed);
        assertEquals(1, elsewhere.destroyed);
    }
}
