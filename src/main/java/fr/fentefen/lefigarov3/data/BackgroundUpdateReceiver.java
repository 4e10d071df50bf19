/*
 * Schedules background work: static helpers set up the widget and hot-tags sync jobs and the
 * notification channels. The receiver reschedules the widget job when a broadcast carries
 * BROADCAST_WIDGET_UPDATE as the int extra under EXTRA_TEXT.
 */
package fr.fentefen.lefigarov3.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.fentefen.lefigarov3.data.scheduler.HotTagsSyncJob;
import fr.fentefen.lefigarov3.data.scheduler.UpdateWidgetSyncJob;
import fr.fentefen.lefigarov3.utils.UtilsBase;

public class BackgroundUpdateReceiver extends BroadcastReceiver {
    public static final int BROADCAST_WIDGET_UPDATE = 2;

    public static void setupTagsUpdate() {
        HotTagsSyncJob.scheduleJob();
    }

    public static void setupUpdate(final Context context) {
        setupWidgetUpdate(context);
        UtilsBase.setupNotificationsChannels(context);
    }

    public static void setupWidgetUpdate(final Context context) {
        UpdateWidgetSyncJob.scheduleJob(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as -1, which matches no case, so such broadcasts are ignored.
        int notificationType = intent.getIntExtra(Intent.EXTRA_TEXT, -1);

        switch (notificationType) {
            case BROADCAST_WIDGET_UPDATE:
                UpdateWidgetSyncJob.scheduleJob(context);
                break;
            default:
                /* do nothing */
                break;
        }
    }
}
