/*
 * Gives the job library the job instance for a request tag, covering the hot-tags sync and the
 * widget update.
 */
package fr.fentefen.lefigarov3.data.scheduler;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class FenbelixJobCreator implements JobCreator {

    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case HotTagsSyncJob.TAG:
                return new HotTagsSyncJob();
            case UpdateWidgetSyncJob.TAG:
                return new UpdateWidgetSyncJob();
            // Unknown tags yield null, so this creator makes no job for them.
            default:
                return null;
        }
    }

}
