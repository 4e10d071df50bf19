/*
 * Refreshes the home-screen widget on a timer while the widget is active. Each run starts the
 * widget services and queues a worker for the widget's category. It then books the next run sooner
 * during the day (8:00 to 19:00) and for busier categories. Once the widget is off, both
 * scheduling paths cancel every job with this tag, which ends the cycle.
 */
package fr.fentefen.lefigarov3.data.scheduler;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.data.work.GraphQLFlashesWorker;
import fr.fentefen.lefigarov3.data.work.GraphQLSectionWorker;
import fr.fentefen.lefigarov3.utils.Utils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.concurrent.TimeUnit;

public class UpdateWidgetSyncJob extends Job {

    public static final String TAG = "UpdateWidgetSyncJob";

    /**
     * The busy period covers whole hours from 8 up to, but not including, 19.
     */
    public static final int START_OF_HIGH_TIME = 8;
    public static final int END_OF_HIGH_TIME = 19;


    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        makeJob();
        reScheduleJob();
        return Result.SUCCESS;
    }

    private void makeJob() {
        // With the widget off, no work is queued; reScheduleJob then cancels the cycle.
        if ( ! Utils.isWidgetActivated(getContext())) {
            return;
        }

        Utils.startWidgetServicesIfNeeded(getContext());
        long categoryId = UtilsBase.getWidgetCategory(getContext());
        // The flash category uses the flashes worker with a first argument of 0; every other
        // category goes to the section worker.
        if (categoryId == GraphQLCategories.FLASH_GOLF_NEWS) {
            GraphQLFlashesWorker.Companion.scheduleWork(0, categoryId);
        } else {
            GraphQLSectionWorker.Companion.scheduleWork(categoryId, null, null);
        }
    }

    private void reScheduleJob() {
        if ( ! Utils.isWidgetActivated(getContext())) {
            JobManager.instance().cancelAllForTag(TAG);
            return;
        }

        long categoryId = UtilsBase.getWidgetCategory(getContext());
        long nowTime = System.currentTimeMillis();
        long startOfTheDay = UtilsBase.getTimeMillisOfStartDay(nowTime, 0);
        long timeSinceTheStartOfTheDay = nowTime - startOfTheDay;
        // Integer division rounds down, so 7:59 counts as hour 7.
        long timeSinceTheStartOfTheDayHours = timeSinceTheStartOfTheDay / TimeUnit.HOURS.toMillis(1);
        long frequency;

        boolean isHighTime = (timeSinceTheStartOfTheDayHours >= START_OF_HIGH_TIME &&
                timeSinceTheStartOfTheDayHours < END_OF_HIGH_TIME);

        long minFrequency = TimeUnit.MINUTES.toMillis(15);

        if(isHighTime) {
            // Busy period: 15 min for the flash or main category, otherwise 30 min. Off period: 30
            // min or 4 h.
            if(categoryId == GraphQLCategories.FLASH_GOLF_NEWS || categoryId == GraphQLCategories.MAIN_HP) {
                frequency = TimeUnit.MINUTES.toMillis(15);
            } else {
                frequency = TimeUnit.MINUTES.toMillis(30);
            }
        } else {
            if(categoryId == GraphQLCategories.FLASH_GOLF_NEWS || categoryId == GraphQLCategories.MAIN_HP) {
                frequency = TimeUnit.MINUTES.toMillis(30);
            } else {
                frequency = TimeUnit.HOURS.toMillis(4);
            }
            // Before 8:00, a delay that would pass 8:00 is cut so the next run lands at 8:00. At
            // 6:30 with 4 h, 10:30 is hour 10, so the delay becomes 8 h − 6.5 h = 1.5 h. After
            // 19:00 there is no such cut, so 20:00 plus 4 h runs at midnight.
            if(timeSinceTheStartOfTheDayHours < START_OF_HIGH_TIME) {
                long nextUpdate = timeSinceTheStartOfTheDay + frequency;
                long nextUpdateHours = nextUpdate / TimeUnit.HOURS.toMillis(1);
                if(nextUpdateHours >= START_OF_HIGH_TIME) {
                    frequency = TimeUnit.HOURS.toMillis(START_OF_HIGH_TIME) - timeSinceTheStartOfTheDay;
                }
            }
        }

        // The run may start up to 5 minutes after the delay, and it replaces any pending request
        // with this tag.
        new JobRequest.Builder(TAG)
                .setExecutionWindow(frequency, frequency + TimeUnit.MINUTES.toMillis(5))
                .setUpdateCurrent(true)
                .build()
                .schedule();

    }

    /**
     * Starts the cycle now if the widget is on; otherwise clears every request with this tag.
     */
    public static void scheduleJob(Context context) {
        if ( ! Utils.isWidgetActivated(context)) {
            JobManager.instance().cancelAllForTag(TAG);
            return;
        }

        new JobRequest.Builder(TAG)
                .startNow()
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }


}
