package fr.fentefen.lefigarov3.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.job.JobConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.ui.activities.MainActivity;
import fr.fentefen.lefigarov3.ui.activities.SplashActivity;

/**
 * Starts the app the way a device would, with Robolectric as the host: the application from the
 * manifest, then the launcher activity, the activities it opens in turn, and the looper, until
 * the main screen shows its feed; as the system, it runs the jobs and alarms that come due on the
 * way. Prints the screen reached and its texts and saves a screenshot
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

    /**
     * On a device Retrofit hands answers to the main thread; it decides so once per sandbox, from
     * java.vm.name ("Dalvik"), which a JVM doesn't report. Runs before the application is created,
     * before anything in the sandbox uses Retrofit: @BeforeClass here and in every test class that
     * shares the sandbox (this package's classes; screen tests that instrument retrofit2 for one of their own).
     */
    @BeforeClass
    public static void answersOnMainThread() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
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
            // As the system: the jobs that are due run, and the alarms that are due go off
            for (JobInfo job : SystemJobScheduler.takeDue()) {
                runJob(job);
            }
            ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (alarm.getTriggerAtMs() <= (alarm.getType() <= AlarmManager.RTC ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                    alarms.fireAlarm(alarm);
                }
            }
            if (done.test(mCurrent)) {
                return mCurrent;
            }
        }
        return mCurrent;
    }

    /** Runs a job as the system does: binds its service and starts the job, handing out the work enqueued for it. */
    @SuppressWarnings("unchecked")
    private static void runJob(JobInfo job) throws Exception {
        // android-job's reschedule service first waits (SystemClock.sleep) on its own thread; on this host
        // that sleep moves the one clock of the main looper too, firing every timer of the screen at once
        JobConfig.setJobReschedulePause(0, TimeUnit.MILLISECONDS);
        Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(job.getService().getClassName())).create().get();
        Binder callback = new Binder();
        callback.attachInterface((IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(), new Class<?>[] {IJobCallback.class},
                (proxy, method, args) -> method.getName().equals("dequeueWork") ? SystemJobScheduler.nextWork(job.getId())
                        : method.getName().equals("asBinder") ? callback : method.getReturnType() == boolean.class ? Boolean.TRUE : null), IJobCallback.Stub.DESCRIPTOR);
        IJobService.Stub.asInterface(service.onBind(new Intent().setComponent(job.getService())))
                .startJob(new JobParameters(callback, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0, false, false, false, null, null, null));
    }

    /**
     * The system's job scheduler, one for the process as on a device: Robolectric's keeps the jobs of
     * each context apart and drops the work enqueued for a job; this one keeps both for runUntil,
     * which runs each job once it is due. Robolectric uses it for this package (robolectric.properties).
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class SystemJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        private static final Map<Integer, JobInfo> sJobs = new LinkedHashMap<>();
        private static final Map<Integer, Long> sSince = new HashMap<>();
        private static final Map<Integer, Queue<JobWorkItem>> sWork = new HashMap<>();

        @Implementation
        @Override
        public int schedule(JobInfo job) {
            synchronized (sJobs) {
                sJobs.put(job.getId(), job);
                sSince.put(job.getId(), SystemClock.elapsedRealtime());
            }
            return super.schedule(job);
        }

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            synchronized (sJobs) {
                sWork.computeIfAbsent(job.getId(), id -> new ArrayDeque<>()).add(work);
            }
            return super.enqueue(job, work);
        }

        @Implementation
        @Override
        public void cancel(int id) {
            synchronized (sJobs) {
                sJobs.remove(id);
                sWork.remove(id);
            }
            super.cancel(id);
        }

        /** The jobs whose delay (or period) is over; a one-off job leaves the schedule. */
        static List<JobInfo> takeDue() {
            List<JobInfo> due = new ArrayList<>();
            synchronized (sJobs) {
                for (JobInfo job : new ArrayList<>(sJobs.values())) {
                    if (SystemClock.elapsedRealtime() - sSince.get(job.getId()) >= (job.isPeriodic() ? job.getIntervalMillis() : job.getMinLatencyMillis())) {
                        due.add(job);
                        if (job.isPeriodic()) {
                            sSince.put(job.getId(), SystemClock.elapsedRealtime());
                        } else {
                            sJobs.remove(job.getId());
                        }
                    }
                }
            }
            return due;
        }

        static JobWorkItem nextWork(int id) {
            synchronized (sJobs) {
                return sWork.containsKey(id) ? sWork.get(id).poll() : null;
            }
        }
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
