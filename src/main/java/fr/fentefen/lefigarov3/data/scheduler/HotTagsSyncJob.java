/*
 * Downloads the hot-tag families, keeps them in the static ArticleCommons.sTagsFamily field and
 * saves them as JSON in shared preferences. scheduleJob runs it at once, and each run books the
 * next one about a day later, so a single call keeps the cycle going.
 */
package fr.fentefen.lefigarov3.data.scheduler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import fr.fentefen.lefigarov3.ArticleCommons;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.communication.FenbelixRestClient;
import fr.fentefen.lefigarov3.data.model.tags.TagFamily;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HotTagsSyncJob extends Job {

    public static final String TAG = "HotTagsSyncJob";

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        // The call is only enqueued, so the job reports SUCCESS and reschedules before the
        // download ends, whatever the download's result.
        makeJob(getContext());
        reScheduleJob();
        return Result.SUCCESS;
    }

    public static void makeJob(final Context context) {
        Call<List<TagFamily>> hotTagsCall = FenbelixRestClient.getGazette().getTags();
        hotTagsCall.enqueue(new Callback<List<TagFamily>>() {

            @Override
            public void onResponse(Call<List<TagFamily>> call, Response<List<TagFamily>> response) {
                // The static field and the saved copy are replaced only when a body arrives;
                // otherwise both keep their previous values.
                if (response != null && response.body() != null) {
                    ArticleCommons.sTagsFamily = response.body();

                    SharedPreferences sharedPreferences = context.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("com.fenbelix.figarogolf.settings.all_hot_tags", CommonsLowerBase.sGson.toJson(response.body()));
                    // commit writes synchronously on the callback thread, so the saved JSON is on
                    // disk when it returns.
                    editor.commit();
                } else {
                    Log.w(TAG,"failure - downloadHotTags - empty body");
                }
            }

            @Override
            public void onFailure(Call<List<TagFamily>> call, Throwable t) {
                // A failure is only logged; the next scheduled run retries.
                Log.w(TAG,"failure - downloadHotTags " + t.toString());
            }
        });
    }


    public static void reScheduleJob() {
        // 24 h minus 1 h gives a window from 23 h to 25 h after this run.
        long delay = TimeUnit.HOURS.toMillis(24) - TimeUnit.HOURS.toMillis(1);
        // setUpdateCurrent replaces any pending request with this tag, so only one next run is
        // kept.
        new JobRequest.Builder(TAG)
                .setExecutionWindow(delay, delay + TimeUnit.HOURS.toMillis(2))
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    /**
     * Starts the cycle immediately, replacing any pending run.
     */
    public static void scheduleJob() {
        new JobRequest.Builder(TAG)
                .startNow()
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}
