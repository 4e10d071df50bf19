/*
 * Keeps the splash-screen ad campaigns and their asset files in sync with the server. scheduleWork
 * enqueues at most one run per four hours in this process. doWork fetches the campaigns and
 * rebuilds AdsCommons.sAdSplashCampaigns, keeping only unexpired campaigns that have assets. It
 * carries over each asset's downloaded flag when the url and md5 are unchanged, and deletes the
 * directories of campaigns that are no longer kept. It then persists the list and downloads every
 * asset not yet marked downloaded into a directory named after its campaign id. It saves again
 * after each download whose result matches the md5.
 */
package fr.fentefen.lefigarov3.data.workers

import android.content.Context
import android.webkit.URLUtil

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import fr.fentefen.lefigarov3.AdsCommons
import fr.fentefen.lefigarov3.communication.AdRestClient
import fr.fentefen.lefigarov3.data.model.AdSplashCampaign
import fr.fentefen.lefigarov3.data.model.AdSplashscreenItem
import fr.fentefen.lefigarov3.utils.AdsUtils
import fr.fentefen.lefigarov3.utils.UtilsBase
import fr.fentefen.lefigarov3.utils.UtilsLowerBase

import java.io.File
import java.util.concurrent.TimeUnit

class AdSplashWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        private val MINIMAL_TIME_BETWEEN_DOWNLOAD = TimeUnit.HOURS.toMillis(4)
        /**
         * This is held only in memory, so the throttle resets when the process restarts, and the
         * first call always enqueues.
         */
        private var lastTimeOfDownload = 0L

        fun scheduleWork() {
            val currentTime = System.currentTimeMillis()
            // With the last run at 10:00, a call at 13:00 (3 h) is skipped and one at 14:01
            // enqueues. The time is recorded at scheduling, not when the work succeeds.
            if (currentTime - lastTimeOfDownload > MINIMAL_TIME_BETWEEN_DOWNLOAD) {
                lastTimeOfDownload = currentTime

                val myWork: OneTimeWorkRequest = OneTimeWorkRequest.Builder(AdSplashWorker::class.java).build()
                WorkManager.getInstance().enqueue(myWork)
            }
        }
    }

    override fun doWork(): Result {
        val splashDir = applicationContext.getDir("ads", Context.MODE_PRIVATE)
        // If the client is null or the call yields nothing, the merge is skipped, but the save and
        // the downloads still run on the existing list.
        val response = AdRestClient.REST?.getRedCarpet()?.execute()
        val campaignsResponse = response?.body()
        if (campaignsResponse?.data?.isNotEmpty() == true) {
            val tempList = ArrayList<AdSplashCampaign>()
            // This starts as every current campaign, and each id matched below is removed, so only
            // dropped campaigns remain for directory deletion.
            val waitingForRemove = ArrayList<AdSplashCampaign>()
            waitingForRemove.addAll(AdsCommons.sAdSplashCampaigns)
            for (groupCampaignItem in campaignsResponse.data) {
                // The end date comes in seconds and is scaled to milliseconds. An expired
                // campaign, or one without assets, becomes null, so its old directory is deleted.
                val newCampaign = if (groupCampaignItem.endDate * 1000 > System.currentTimeMillis() && groupCampaignItem.assets.isNotEmpty()) {
                    var oldCampaign: AdSplashCampaign? = null
                    for (iterator in AdsCommons.sAdSplashCampaigns) {
                        if (iterator.id == groupCampaignItem.id) {
                            oldCampaign = iterator
                            waitingForRemove.remove(iterator)
                            break
                        }
                    }

                    val tempAssets = ArrayList<AdSplashscreenItem>()
                    for (asset in groupCampaignItem.assets) {
                        val url = asset.url
                        // The file name is guessed from the asset URL, and the file is stored
                        // under that name in the campaign directory.
                        val resourceName = URLUtil.guessFileName(asset.url, null, null)
                        val type = asset.type
                        val md5 = asset.md5
                        val focusPoint = asset.focusPoint

                        val splashscreenItem = AdSplashscreenItem(url, resourceName, type, md5, focusPoint, false)

                        // Assets of an invalid type are left out of the campaign.
                        if (splashscreenItem.isValidType) {
                            if (oldCampaign != null) {
                                for (old in oldCampaign.assets) {
                                    if (old.url == splashscreenItem.url) {
                                        // A changed md5 clears the flag, which forces a
                                        // re-download of the same url.
                                        splashscreenItem.isDownloaded = old.isDownloaded && splashscreenItem.md5 == old.md5
                                        break
                                    }
                                }
                            }
                            tempAssets.add(splashscreenItem)
                        }
                    }

                    AdSplashCampaign(groupCampaignItem.id, groupCampaignItem.name, groupCampaignItem.startDate * 1000, groupCampaignItem.endDate * 1000, tempAssets)
                } else null

                if(newCampaign!=null){tempList.add(newCampaign)}
            }

            // The list is replaced wholesale, so campaigns missing from the response disappear
            // from memory here.
            AdsCommons.sAdSplashCampaigns = tempList
            for (campaignToRemove in waitingForRemove) {
                UtilsLowerBase.removeDirectory(File(splashDir, campaignToRemove.id.toString()))
            }
        }

        // The campaigns are saved even when the response was empty or missing.
        AdsUtils.saveAdCampaigns(applicationContext)

        for (c in AdsCommons.sAdSplashCampaigns) {
            val campaignDir = File(splashDir, c.id.toString())
            for (csItem in c.assets) {
                if (!csItem.isDownloaded) {
                    // The download's return value is compared with the asset's md5, and only a
                    // match marks the asset downloaded. Saving after each one keeps progress if
                    // the work is stopped midway.
                    if (UtilsBase.downloadAndSaveFile(csItem.url, File(campaignDir, csItem.resourceName))==csItem.md5) {
                        csItem.isDownloaded = true
                        AdsUtils.saveAdCampaigns(applicationContext)
                    }
                }
            }
        }

        // Failed downloads do not fail the work, and they are retried on the next run because
        // their flag stays false.
        return Result.success()
    }
}
