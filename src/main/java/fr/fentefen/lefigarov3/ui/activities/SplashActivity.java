/*
 * Splash screen that decides when to leave for the main screen or an ad splash screen. onStart
 * posts one close runnable after 1 s when an ad splash is due, after 2 s when offline with a
 * snackbar, or else after 4 s while it listens for a configuration broadcast. That broadcast can
 * close sooner, but never before 2 s from creation, and only once the interstitial has failed or
 * the user is premium. Interstitial callbacks set flags that onResume reads, and navigation
 * happens only while resumed, otherwise it is left pending. onStop cancels the timer and
 * unregisters the receiver and observer.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase;
import fr.fentefen.lefigarov3.data.MainInterstitial;
import fr.fentefen.lefigarov3.data.fcm.FcmListenerService;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.MainInterstitialHost;
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver;
import fr.fentefen.lefigarov3.utils.ActivityHelper;
import fr.fentefen.lefigarov3.utils.AdActivityHelper;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.Utils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends AppCompatActivity implements MainInterstitialHost {

	private Handler mCloseHandler;

	private BroadcastReceiver mServiceFeedbackReceiver;

	/**
	 * Decided once in onCreate; picks the close target and whether the interstitial is created at
	 * all.
	 */
	private boolean mShowAdSplash = false;
	private MainInterstitial mAdView;
	/**
	 * Set by the host callback; makes onResume go straight to the main screen and onStart skip the
	 * timers.
	 */
	private boolean mMainInterstitialWasDisplayed = false;
	private boolean mMainInterstitialFailedToDisplayed = false;

	private boolean mIsActivityRunning = false;
	private boolean mMoveToMainPending = false;

	private SettingsContentObserver mObserver;

	/**
	 * Set at the end of onCreate; the receiver measures the 2 s minimum from it.
	 */
	private long mStartTime;

	@Override
	public void interstitialDisplayed() {
		mMainInterstitialWasDisplayed = true;
		// Hides the splash content behind the interstitial; the next onResume then moves on to the
		// main screen.
		findViewById(R.id.main_view).setVisibility(View.GONE);
	}

	@Override
	public void interstitialFailed(boolean fromBackgroundDownload) {
		// Only a flag; it allows the configuration broadcast to close the splash early.
		mMainInterstitialFailedToDisplayed = true;
	}

	/**
	 * A single instance is posted and removed, so removeCallbacks in onStop matches it.
	 */
	private Runnable mCloseRunnable = () -> {
		if (mShowAdSplash) {
			AdActivityHelper.INSTANCE.openAdSplashScreenActivity(SplashActivity.this);
		} else {
			moveToMainActivity();
		}
	};

	private void moveToMainActivity() {
		// Navigation only happens while resumed. A close that fires while paused is kept pending,
		// and onResume retries it.
		if (mIsActivityRunning) {
			ActivityHelper.openMainActivity(this);
			overridePendingTransition(0, 0);
			finish();
		} else {
			mMoveToMainPending = true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		if (savedInstanceState == null) {
			onNewIntent(getIntent());
		}
		// Handle push
		if (getIntent() != null && getIntent().getExtras() != null) {
			// When the extras form a push intent, it is started and the splash ends at once; the
			// return skips the ad, receiver and timer setup.
			Intent intent = FcmListenerService.createPushIntent(this, UtilsBase.convertBundleToMap(getIntent().getExtras()));
			if (intent != null) {
				startActivity(intent);
				finish();
				return;
			}
		}

		if (CommonsBase.sConfiguration.isUseAdSplashscreen() && AdsUtils.isThereValidAdSplashCampaign()) {
			mShowAdSplash = true;
		}

		mServiceFeedbackReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("fenbelix.action.broadcast_configuration_downloaded")) {
					if (mCloseRunnable != null && (mMainInterstitialFailedToDisplayed || UtilsBase.isPremium())) {
						long currentTime = System.currentTimeMillis();
						// Example: broadcast at 500 ms posts with a 1500 ms delay so the splash
						// lasts 2 s; at 2500 ms, or once onStop has cleared the handler, it runs
						// straight away.
						if (mCloseHandler != null && currentTime - mStartTime < 2000) {
							mCloseHandler.postDelayed(mCloseRunnable, 2000 - (currentTime - mStartTime));
						} else {
							runOnUiThread(mCloseRunnable);
						}
					}
				}
			}
		};
		UtilsBase.handleStatStartOfApp(this);
		FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(data -> {
			if (data != null && data.getLink() != null) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, data.getLink()));
				} catch (Exception e) {
					Utils.handleException(e);
				}
			}
		});
		// The interstitial is only built when no ad splash will be shown.
		if (!mShowAdSplash) {
			mAdView = new MainInterstitial(this);
		}
		mStartTime = System.currentTimeMillis();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getData() != null) {
			Map<String, Object> data = new HashMap<>();
			data.put("intent_uri", intent.getData());
			StatsManager.handleStat(this, StatsConstants.TYPE_NEW_INTENT, data);
			// A category deeplink is handed to the single-section screen and the splash finishes.
			if (intent.getDataString() != null && intent.getDataString().contains(getString(R.string.category_deeplink))) {
				Intent intentStart = new Intent(this, SingleSectionCategoryActivity.class);
				intentStart.setAction(Intent.ACTION_VIEW);
				intentStart.setData(intent.getData());
				startActivity(intentStart);
				finish();
			}
		}
	}

	private void showSnackMessage(String message) {
		Snackbar snackbar = Snackbar.make(findViewById(R.id.main_view), Html.fromHtml(message), Snackbar.LENGTH_LONG);
		Utils.formatSnackBar(snackbar.getView());
		snackbar.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsActivityRunning = false;
		if (mAdView != null) {
			mAdView.onStop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsActivityRunning = true;
		// A pending close or a displayed interstitial both lead straight to the main screen.
		if (mMainInterstitialWasDisplayed || mMoveToMainPending) {
			moveToMainActivity();
		} else {
			if (mAdView != null) {
				mAdView.onStart();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!mMainInterstitialWasDisplayed) {
			mObserver = UtilsBase.defineOrientationAndSetListener(this);
			mCloseHandler = new Handler();
			if (mShowAdSplash) {
				mCloseHandler.postDelayed(mCloseRunnable, 1000);
			} else if (!UtilsBase.isNetworkAvailable(this)) {
				mCloseHandler.postDelayed(mCloseRunnable, 2000);
				if (ArticleDirectDatabase.isCategoriesDownloaded(this)) {
					showSnackMessage(getString(R.string.splash_no_connection_refresh));
				} else {
					showSnackMessage(getString(R.string.splash_no_connection_download));
				}
			} else {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("fenbelix.action.broadcast_configuration_downloaded");
				LocalBroadcastManager.getInstance(this).registerReceiver(mServiceFeedbackReceiver, intentFilter);
				// Fallback close if the broadcast never arrives or its conditions are not met.
				mCloseHandler.postDelayed(mCloseRunnable, 4000);
			}
			StatsManager.handleStat(this, StatsConstants.TYPE_HP_SPLASHSCREEN_VIEW, null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		UtilsBase.unRegisterListener(this, mObserver);
		if (mCloseHandler != null) {
			mCloseHandler.removeCallbacks(mCloseRunnable);
			// Cleared so a late broadcast runs the close runnable on the UI thread instead of
			// posting.
			mCloseHandler = null;
		}
		if (mServiceFeedbackReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mServiceFeedbackReceiver);
		}
	}

}
