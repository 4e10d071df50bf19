package fr.fentefen.lefigarov3.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;
import fr.fentefen.lefigarov3.ui.activities.SplashActivity;

/**
 * Starts the app the way a device would, with Robolectric as the host: the application from the
 * manifest, then the launcher activity, the activities it opens in turn, and the looper, until
 * the main screen shows its feed. Prints the screen reached and its texts and saves a screenshot
 * (target/launch-screenshot.png). Run by the README's start command; surefire's default run
 * leaves it out (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppLauncher host = new AppLauncher();
        // A first start (every start here: the host's data are fresh) shows the consent notice over the feed
        Activity screen = host.launch(activity -> showsFeed(activity) || showsNotice(activity), 60000);
        print(screen);
        if (showsNotice(screen)) {
            screen = host.runUntil(host.pastNotice(AppLauncher::showsFeed), 60000);
            print(screen);
        }
        File png = new File("target/launch-screenshot.png");
        screenshot(screen, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(Activity screen) {
        System.out.println("Resumed activity: " + screen.getClass().getName());
        for (String text : texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();

    /**
     * Launches the launcher activity and keeps running the looper, starting each activity the app
     * asks for, until the current screen passes the check or the (real) timeout is over.
     */
    public Activity launch(Predicate<Activity> done, long timeoutMs) throws Exception {
        installProviders();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return run(Robolectric.buildActivity(SplashActivity.class, intent).setup(), done, timeoutMs);
    }

    /**
     * The way for a test that needs the feed: launches as launch does, past the consent notice that
     * a first start shows over the main screen (every start here is a first).
     */
    public Activity launchPastNotice(Predicate<Activity> done, long timeoutMs) throws Exception {
        return launch(pastNotice(done), timeoutMs);
    }

    private final Set<Activity> mAnswered = new HashSet<>();

    /**
     * The check, once a consent choice is saved: on the consent library's screens a reader answers,
     * refusing all on the notice, then closing its last screen (each tapped once).
     */
    public Predicate<Activity> pastNotice(Predicate<Activity> done) {
        return activity -> {
            if (activity.getClass().getName().startsWith("com.fenmelio.appconsent.")) {
                View button = activity.findViewById(showsNotice(activity) ? com.fenmelio.appconsent.ui.R.id.button_deny_all : com.fenmelio.appconsent.ui.R.id.button_close);
                if (button != null && mAnswered.add(activity)) {
                    button.performClick();
                }
            }
            return CommonsBase.sAppConsent.consentGiven() && done.test(activity);
        };
    }

    public Activity run(ActivityController<? extends Activity> first, Predicate<Activity> done, long timeoutMs) throws Exception {
        mControllers.add(first);
        mCurrent = first.get();
        return runUntil(done, timeoutMs);
    }

    private Activity mCurrent;

    /** Goes on running the looper (and starting the activities asked for) from the current screen. */
    public Activity runUntil(Predicate<Activity> done, long timeoutMs) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                for (ActivityController<? extends Activity> controller : mControllers) {
                    if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                        controller.pause().stop().destroy();
                    }
                }
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
                mControllers.add(controller);
                mCurrent = controller.get();
            }
            // Started services run as on a device (the database service, the downloads)
            Intent service = shadowOf(application).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
            }
            // A screen that closes without opening another shows the one below it again
            if (mCurrent.isFinishing()) {
                for (ActivityController<? extends Activity> controller : mControllers) {
                    mCurrent = controller.get().isFinishing() ? mCurrent : controller.get();
                }
            }
            if (done.test(mCurrent)) {
                return mCurrent;
            }
        }
        return mCurrent;
    }

    /** Creates the manifest's content providers that the host has not created (Android creates them all at start). */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            ContentProviderClient client = application.getContentResolver().acquireContentProviderClient(provider.authority);
            if (client != null) {
                client.close();
            } else {
                Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        }
    }

    /** The main screen with at least one feed row laid out. */
    public static boolean showsFeed(Activity activity) {
        if (!(activity instanceof MainActivity)) {
            return false;
        }
        RecyclerView recycler = activity.findViewById(fr.fentefen.lefigarov3.R.id.recycler);
        return recycler != null && recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 1 && recycler.getChildCount() > 0;
    }

    /** The consent notice, with its choices. */
    public static boolean showsNotice(Activity activity) {
        return activity.getClass().getName().startsWith("com.fenmelio.appconsent.")
                && activity.findViewById(com.fenmelio.appconsent.ui.R.id.button_deny_all) != null;
    }

    /** The visible, non-empty texts of a view tree, in drawing order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
