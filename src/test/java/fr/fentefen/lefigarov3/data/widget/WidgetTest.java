/*
 * Places home-screen widgets through Robolectric's AppWidgetManager shadow and stores a section
 * with SectionUtils.proceedWithResponse into the database behind GraphQLDatabaseProvider. It then
 * asks WidgetService for the RemoteViewsFactory of that widget id and type, and applies the
 * returned RemoteViews to check titles, images and dates. Rows load asynchronously, so checks
 * first poll the main looper against a real-time deadline through firstTitle. Other tests run the
 * update job the list widget schedules and click a flipper's next button.
 */
package fr.fentefen.lefigarov3.data.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RemoteViewsService;
import android.widget.TextView;


import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.TimeZone;


import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.graphql.GraphQLAbstractDatabaseHelper;
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseProvider;
import fr.fentefen.lefigarov3.data.model.SectionRowsTest;
import fr.fentefen.lefigarov3.data.model.graphql.helper.MainResponse;
import fr.fentefen.lefigarov3.data.scheduler.UpdateWidgetSyncJob;
import fr.fentefen.lefigarov3.data.work.SectionUtils;
import fr.fentefen.lefigarov3.ui.activities.WidgetSettingsActivity;
import fr.fentefen.lefigarov3.utils.Utils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import com.evernote.android.job.JobManager;

/**
 * A list widget placed on the home screen shows the articles the app stored for its category, then
 * those of the category chosen in its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * The helper singleton is cleared before each test so the provider opens a new database over
     * this test's application. This keeps one test's rows from leaking into the next.
     */
    @Before
    public void provider() {
        // the host's part: the manifest's provider, over a database of this test's application
        GraphQLAbstractDatabaseHelper.Companion.setSInstance(null);
        Robolectric.setupContentProvider(GraphQLDatabaseProvider.class, ArticleDatabaseContract.CONTENT_AUTHORITY);
    }

    /**
     * Idles the main looper every 10 ms until the factory reports rows or 10 real seconds pass,
     * and fails if it is still empty. It then applies row 0 into a FrameLayout and returns that
     * row's widget_title text.
     */
    private static String firstTitle(RemoteViewsService.RemoteViewsFactory factory, Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (factory.getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(factory.getCount() > 0);
        return ((TextView) factory.getViewAt(0).apply(app, new FrameLayout(app)).findViewById(R.id.widget_title)).getText().toString();
    }

    @Test
    public void aListWidgetShowsItsCategoryThenTheChosenOne() throws Exception {
        // createWidget returns the id that the factory's intent and the settings activity use
        // below.
        int widgetId = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(WidgetList.class, R.layout.widget_list_layout);
        assertTrue(Utils.isWidgetActivated(mApp));
        // the home page (the widget's default category) as its download stores it, one article kept as a favourite
        SectionUtils.INSTANCE.proceedWithResponse(mApp, CommonsLowerBase.sGson.fromJson(SectionRowsTest.SECTION, MainResponse.class), UtilsBase.getWidgetCategory(mApp));
        // a3 is the ZOOM block's second profile, headline P3. It becomes the only favourite, so
        // the favourites list later holds exactly that one row.
        ArticleDatabaseService.setFavouriteArticleDirectly(mApp, "a3", true);

        // The widget id and widget_type extras tell the factory which widget, and so which
        // category and layout, it serves.
        Intent collection = new Intent(mApp, WidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra("widget_type", WidgetList.WIDGET_TYPE);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(collection);
        // onCreate starts loading; getCount stays 0 until the main looper delivers the rows.
        factory.onCreate();
        // The first row is the FIRST item, titled with its element title.
        assertEquals("A la une", firstTitle(factory, mApp));

        // the widget's settings: the favourites
        WidgetSettingsActivity settings = Robolectric.buildActivity(WidgetSettingsActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        ((RadioButton) settings.getWindow().getDecorView().findViewWithTag(GraphQLCategories.FAVOURITES)).setChecked(true);
        // Checking the radio button saves the widget's category at once.
        assertEquals(GraphQLCategories.FAVOURITES, UtilsBase.getWidgetCategory(mApp));

        // Waits for the count to become exactly 1 (the one favourite). Until the factory reloads,
        // it still holds the home page rows, and firstTitle would return their stale first title.
        long end = System.currentTimeMillis() + 10_000;
        while (factory.getCount() != 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("P3", firstTitle(factory, mApp));
    }

    /** A widget of this kind placed over the home page that its download stored from this section: its first row, once loaded. */
    private View firstRow(Class<? extends AppWidgetProvider> widget, int layout, int type, String section) throws Exception {
        // Places a widget of the given provider class, stores the section under the widget's
        // current category, builds its factory, waits for rows, and returns row 0 fully applied so
        // callers can check any view in it.
        int widgetId = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(widget, layout);
        SectionUtils.INSTANCE.proceedWithResponse(mApp, CommonsLowerBase.sGson.fromJson(section, MainResponse.class), UtilsBase.getWidgetCategory(mApp));
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent(mApp, WidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra("widget_type", type));
        factory.onCreate();
        // The title is discarded; the call only waits until row 0 exists.
        firstTitle(factory, mApp);
        return factory.getViewAt(0).apply(mApp, new FrameLayout(mApp));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's graphics, as the start runs them
    public void aRowShowsItsCachedImage() throws Exception {
        // the image as the widget's download keeps it
        try (FileOutputStream out = new FileOutputStream(new File(mApp.getDir("widget_list", Context.MODE_PRIVATE), "a1.png"))) {
            // An 8 by 6 bitmap saved as a1.png. The width of 8 checked below tells this file apart
            // from any other image.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first element gets an image after its title, so row 0 has an image to show, expected
        // to be the file written above.
        ImageView image = firstRow(WidgetList.class, R.layout.widget_list_layout, WidgetList.WIDGET_TYPE, SectionRowsTest.SECTION.replace("\"A la une\",",
                "\"A la une\",\"image\":{\"url\":\"https://static.example/img/a1.png\"},")).findViewById(R.id.widget_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aStackRowShowsAnHourAfterMidnightFrom00() throws Exception {
        // The default zone is saved and restored in finally, so later tests keep the original
        // zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the device's zone
        try {
            // The a1 article is published at 00:03 UTC. With the default zone set to UTC, the row
            // must show 00:03, not an hour written as 24 or 12.
            View row = firstRow(WidgetStack.class, R.layout.widget_stack_layout, WidgetStack.WIDGET_TYPE, SectionRowsTest.SECTION.replace("\"headline\":\"Open\"",
                    "\"headline\":\"Open\",\"publishedAt\":\"2026-12-18T00:03:00+00:00\""));

            assertEquals("00:03", ((TextView) row.findViewById(R.id.widget_date)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theUpdateJobFillsAPlacedWidget() throws Exception {
        // works run at once on the calling thread (as in WorkersTest)
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run)
                .setDefaultProcessName(Application.getProcessName()).build();
        // The executors run each task on the calling thread, so work enqueued during the job
        // finishes before the next line.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(mApp, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));

        int widgetId = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(WidgetList.class, R.layout.widget_list_layout);
        new WidgetList().onEnabled(mApp); // the host, for the first widget placed
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent(mApp, WidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra("widget_type", WidgetList.WIDGET_TYPE));
        factory.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing has been stored yet, so the placed widget starts empty.
        assertEquals(0, factory.getCount());

        // the job the widget scheduled runs, as android-job would run it
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(UpdateWidgetSyncJob.TAG).iterator().next();
        // Runs the scheduled request directly through android-job's common proxy, under the
        // request's own job id.
        new JobProxy.Common(mApp, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
        firstTitle(factory, mApp);
        // and the next run is scheduled
        JobRequest next = JobManager.instance().getAllJobRequestsForTag(UpdateWidgetSyncJob.TAG).iterator().next();
        // A different id with a positive start time shows that running the job scheduled a fresh
        // request.
        assertTrue(next.getJobId() != request.getJobId() && next.getStartMs() > 0);
    }

    @Test
    public void theNextButtonOfEachFlipperNamesItsOwnWidget() {
        // Two flippers, so the broadcast must name the clicked one rather than any flipper.
        int[] widgetIds = shadowOf(AppWidgetManager.getInstance(mApp)).createWidgets(WidgetFlipper.class, R.layout.widget_flipper_layout, 2);

        shadowOf(AppWidgetManager.getInstance(mApp)).getViewFor(widgetIds[0]).findViewById(R.id.widget_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // The default INVALID_APPWIDGET_ID makes a broadcast without the extra fail the check
        // instead of passing by chance.
        assertEquals(widgetIds[0], sent.get(sent.size() - 1).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
    }
}
