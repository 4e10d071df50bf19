/*
 * Plays a remote video in a fragment, with optional ad clips before and after it. Once the
 * activity exists, it fetches the video's metadata and picks the HLS URL, or the MP4 URL as a
 * fallback. startVideo then uses a shared counter and configured first/period values to decide
 * whether a preroll plays. adFinished and onCompletion advance mPhase through preroll, video and
 * postroll, and finish the host activity at the end. onStart and onStop resume or stop whichever
 * phase is current and keep the position for onPrepared. A Handler polls the position every second
 * to move the seek bar, and a playback error retries once with MP4.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.communication.BrightcoveRestClient;
import fr.fentefen.lefigarov3.data.AdVideo;
import fr.fentefen.lefigarov3.data.BrightcoveDownloadService;
import fr.fentefen.lefigarov3.data.model.FenbelixVideo;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.AdVideoListener;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.activities.videos.BrightcoveActivity;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.media.R;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrightcoveFragment extends BaseFragment implements OnCompletionListener, OnPreparedListener,
		OnErrorListener, AdVideoListener {

	private static final String TAG = BrightcoveFragment.class.getSimpleName();

	/**
	 * Delay in milliseconds between seek-bar refreshes.
	 */
	private static final int DEFAULT_UPDATE_PERIOD = 1000;

	private Handler mHandler;

	private Runnable mRunnable;

	private ImageView mPlayPauseButton;

	private SeekBar mSeekBar;

	private VideoView mVideoView;

	private View mMediaController;

	private View mToolbar;

	private AdVideo mPrerollVideo;

	private AdVideo mPostrollVideo;

	private String mVideoId;

	private String mPubId;

	private String mPolicyKey;

	private String mAccountId;

	/**
	 * True until onStart runs and again after stop(). While it is true, onPrepared does not
	 * auto-play and user seeks are ignored.
	 */
	private boolean mIsPausedState = true;

	private boolean mSkipAds = false;

	/**
	 * Position in ms saved by stop() during the video phase. onPrepared seeks back to it; it is 0
	 * on first play.
	 */
	private long mPlayerPosition = 0;

	/**
	 * mPhase stays PHASE_UNKNOWN until startVideo runs, so onStart and stop() do nothing while the
	 * metadata is still loading.
	 */
	private static final int PHASE_UNKNOWN = 0;
	private static final int PHASE_PREROLL_VIDEO = 1;
	private static final int PHASE_VIDEO = 2;
	private static final int PHASE_POSTROLL_VIDEO = 3;

	private int mPhase = PHASE_UNKNOWN;

	/**
	 * False while the HLS stream is used. It becomes true once the MP4 URL is chosen or after a
	 * first playback error; a further error then finishes the activity.
	 */
	private boolean mIsMp4Phase;

	private Uri mUri = null;
	/**
	 * True when the video is free or ads are skipped. startVideo then plays directly and
	 * onCompletion shows no postroll.
	 */
	private boolean mIsFree = false;

	/**
	 * Returns early when the fragment has no view, because the callbacks use mVideoView. A
	 * response is accepted if it has an MP4 URL, or an HLS URL while not in the MP4 phase;
	 * otherwise it is handled like a network failure and a hosting BrightcoveActivity is finished.
	 */
	private void loadBrightcoveData() {
		if (getView() == null) return;
		try {
			BrightcoveRestClient.getBrightcove().getVideo(mPolicyKey, mVideoId, mAccountId)
					.enqueue(new Callback<FenbelixVideo>() {
						@Override
						public void onResponse(Call<FenbelixVideo> pCall, Response<FenbelixVideo> pResponse) {
							FenbelixVideo currentVideo = pResponse.body();
							// Records whether this call is the MP4 retry made from onError. A
							// retry only swaps the URI on the existing player and does not run
							// startVideo again.
							boolean pIsRetry = mIsMp4Phase;
							if (currentVideo != null && (!TextUtils.isEmpty(currentVideo.getMp4VideoUrl())
									|| !TextUtils.isEmpty(currentVideo.getHLSVideoUrl()) && !mIsMp4Phase)) {
								// For example, a first load with both URLs uses HLS. A first load
								// with only MP4 sets the flag and then starts. A retry loads MP4
								// straight into mVideoView.
								if (!mIsMp4Phase && !TextUtils.isEmpty(currentVideo.getHLSVideoUrl())) {
									mUri = Uri.parse(currentVideo.getHLSVideoUrl());
								} else {
									mUri = Uri.parse(currentVideo.getMp4VideoUrl());
									if (mIsMp4Phase) mVideoView.setVideoURI(mUri);
									mIsMp4Phase = true;
								}
								// mSkipAds counts as free, which turns off both the preroll and
								// the postroll for this video.
								mIsFree = (currentVideo.isFree() || mSkipAds) ? true : false;
								if (!pIsRetry) startVideo();
							} else {
								// update activity state
								if (getLifecycleActivity() instanceof BrightcoveActivity) {
									getLifecycleActivity().finish();
								}
							}
						}

						@Override
						public void onFailure(Call<FenbelixVideo> pCall, Throwable pThrowable) {
							Log.w(TAG, "loadBrightcoveData - failure " + pThrowable.toString());
							// update activity state
							if (getLifecycleActivity() instanceof BrightcoveActivity) {
								getLifecycleActivity().finish();
							}
						}
					});
		} catch (Exception e) {
			if (getLifecycleActivity()!=null && getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
				((LeFenbelixApplicationInterface)getLifecycleActivity().getApplication()).handleException(e);
			}
		}
	}

	/**
	 * Stores the IDs and skip flag as arguments. populateArguments reads them back and
	 * saveState/restoreState keep them under the same keys.
	 */
	public static BrightcoveFragment newInstance(String pVideoId, String pAccountId, String pPubId, String pPolicyKey,
			boolean pSkipAds) {
		BrightcoveFragment pFrag = new BrightcoveFragment();
		Bundle pArgs = new Bundle();
		pArgs.putString("video_id", pVideoId);
		pArgs.putString("pub_id", pPubId);
		pArgs.putString("policy_key", pPolicyKey);
		pArgs.putString("account_id", pAccountId);
		pArgs.putBoolean("skip_ads", pSkipAds);
		pFrag.setArguments(pArgs);
		return pFrag;
	}

	/**
	 * Resets the MP4 flag so a later error can retry, shows the controls and sets the URI.
	 * VideoView then prepares and calls onPrepared, which starts playback. With no URI, the
	 * activity is finished.
	 */
	private void playBrightcoveVideo() {
		mIsMp4Phase = false;
		mMediaController.setVisibility(View.VISIBLE);
		mToolbar.setVisibility(View.VISIBLE);
		mVideoView.setVisibility(View.VISIBLE);
		if (mUri != null) {
			mVideoView.setVideoURI(mUri);
		} else {
			getLifecycleActivity().finish();
		}
	}

	/**
	 * Each touch-down toggles the controls and toolbar together. Returning true consumes every
	 * touch on the video view.
	 */
	private boolean setTouchListener(MotionEvent pEvent) {
		if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
			if (mMediaController.getVisibility() == View.VISIBLE) {
				mMediaController.setVisibility(View.INVISIBLE);
				mToolbar.setVisibility(View.INVISIBLE);
			} else {
				mMediaController.setVisibility(View.VISIBLE);
				mToolbar.setVisibility(View.VISIBLE);
			}
		}
		return true;
	}

	private void setupPlayer() {
		mPlayPauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// is_playing is read before the toggle, so true means this tap pauses playback.
				if (mVideoView != null && getLifecycleActivity() != null) {
					Map<String, Object> pParams = new HashMap<String, Object>();
					pParams.put("is_playing", mVideoView.isPlaying());
					StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_MEDIA_BRIGHTCOVE_ACTION,
							pParams);
				}
				startPausePlayer();
			}
		});
		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return setTouchListener(event);
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				startProgressAutomation();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				stopProgressAutomation();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The seek-bar max is the duration in ms, so progress is used directly as the seek
				// position. Seeks are skipped while paused or before the duration is known.
				if (fromUser && !mIsPausedState && mVideoView != null && mVideoView.getDuration() > 0) {
					mVideoView.seekTo(progress);
				}
			}
		});
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
	}

	/**
	 * Chooses by the player's real state rather than mIsPausedState, and keeps the icon and
	 * polling in step with that state.
	 */
	private void startPausePlayer() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			stopProgressAutomation();
			mPlayPauseButton.setImageResource(R.drawable.ic_media_play);
		} else {
			mVideoView.start();
			startProgressAutomation();
			mPlayPauseButton.setImageResource(R.drawable.ic_media_pause);
		}
	}

	/**
	 * Any previous runnable is removed first so only one polling loop runs. The runnable reposts
	 * itself every DEFAULT_UPDATE_PERIOD ms until it is removed.
	 */
	private void startProgressAutomation() {
		stopProgressAutomation();
		mRunnable = new Runnable() {
			@Override
			public void run() {
				mSeekBar.setProgress((int) mVideoView.getCurrentPosition());
				mHandler.postDelayed(this, DEFAULT_UPDATE_PERIOD);
			}
		};
		mHandler.postDelayed(mRunnable, DEFAULT_UPDATE_PERIOD);
	}

	private void stopProgressAutomation() {
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}
	}

	@Override
	public void adFinished() {
		if (mPhase == PHASE_PREROLL_VIDEO) {
			mPhase = PHASE_VIDEO;
			playBrightcoveVideo();
		} else if (mPhase == PHASE_POSTROLL_VIDEO) {
			if (getLifecycleActivity() instanceof BrightcoveActivity) {
				getLifecycleActivity().finish();
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetches the metadata here; playback only begins after the response arrives.
		loadBrightcoveData();
	}

	@Override
	public void onCompletion() {
		// A postroll plays when both settings are at least 1 and the counter has reached the first
		// slot at a whole number of periods after it. For example, with first 2 and period 3 it
		// plays at counts 2, 5 and 8; at count 4, (4-2)%3=2, so the activity finishes instead.
		if (CommonsBase.sConfiguration.getFirstPostrollVideoAd() >= 1
				&& CommonsBase.sConfiguration.getPostrollVideoAdPeriod() >= 1
				&& CommonsBase.sBrightcoveVideoCounter >= CommonsBase.sConfiguration.getFirstPostrollVideoAd()
				&& ((CommonsBase.sBrightcoveVideoCounter - CommonsBase.sConfiguration.getFirstPostrollVideoAd())
						% CommonsBase.sConfiguration.getPostrollVideoAdPeriod() == 0)
				&& UtilsBase.canShowAds()
				&& !mIsFree) {
			mMediaController.setVisibility(View.GONE);
			mVideoView.setVisibility(View.GONE);
			mPhase = PHASE_POSTROLL_VIDEO;
			mPostrollVideo.startVideo();
		} else {
			if (getLifecycleActivity() instanceof BrightcoveActivity) {
				getLifecycleActivity().finish();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View pResultView = inflater.inflate(R.layout.fragment_brightcove, container, false);
		mPlayPauseButton = (ImageView) pResultView.findViewById(R.id.brightcove_play_pause);
		mSeekBar = (SeekBar) pResultView.findViewById(R.id.brightcove_progress);
		mVideoView = (VideoView) pResultView.findViewById(R.id.video_view);
		mMediaController = pResultView.findViewById(R.id.brightcove_player);
		// Both ad players share one container. The flag is true for the preroll and false for the
		// postroll.
		mPrerollVideo = new AdVideo(this, (ViewGroup) pResultView.findViewById(R.id.video_ad), true);
		mPostrollVideo = new AdVideo(this, (ViewGroup) pResultView.findViewById(R.id.video_ad), false);
		mToolbar = pResultView.findViewById(R.id.toolbar);
		setupPlayer();
		// Created on the UI thread, so this Handler uses the main looper and its runnable can
		// update the seek bar.
		mHandler = new Handler();
		pResultView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getLifecycleActivity().onBackPressed();
			}
		});
		return pResultView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onStop has already called stop(true) by this point. release() frees the player, and
		// stopProgressAutomation drops any update still pending.
		mVideoView.release();
		stopProgressAutomation();
	}

	@Override
	public boolean onError(Exception pException) {
		// A first error sets the MP4 flag and fetches the metadata again; its response then loads
		// the MP4 URL. An error while already in the MP4 phase finishes the activity. Returning
		// true marks the error as handled.
		if (mIsMp4Phase) {
			getLifecycleActivity().finish();
		} else {
			mIsMp4Phase = true;
			loadBrightcoveData();
		}
		return true;
	}

	@Override
	public void onPrepared() {
		// The duration in ms becomes the seek-bar max, matching getCurrentPosition used for
		// progress. The int cast holds for durations up to about 24 days.
		mSeekBar.setMax((int) mVideoView.getDuration());
		// After a resume or retry, this seeks to the saved position, plays and sends a view stat.
		// If the fragment was stopped in the meantime, it stays idle.
		if (!mIsPausedState) {
			mVideoView.seekTo(mPlayerPosition);
			mVideoView.start();
			mPlayPauseButton.setImageResource(R.drawable.ic_media_pause);
			startProgressAutomation();
			BrightcoveDownloadService.sendBrightcoveStat(getLifecycleActivity(), mVideoId, mPubId);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The paused state is cleared first so that the onPrepared triggered by
		// playBrightcoveVideo auto-plays. Resuming the video phase reloads the URI because stop()
		// called stopPlayback.
		mIsPausedState = false;
		switch (mPhase) {
		case PHASE_VIDEO:
			playBrightcoveVideo();
			break;
		case PHASE_PREROLL_VIDEO:
			if (mPrerollVideo != null) {
				mPrerollVideo.onStart();
			}
			break;
		case PHASE_POSTROLL_VIDEO:
			if (mPostrollVideo != null) {
				mPostrollVideo.onStart();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping with the lifecycle always sends the stopped stat; other callers can pass false
		// to stop without it.
		stop(true);
	}

	@Override
	protected void populateArguments(Bundle pArguments) {
		mVideoId = pArguments.getString("video_id");
		mPubId = pArguments.getString("pub_id");
		mPolicyKey = pArguments.getString("policy_key");
		mAccountId = pArguments.getString("account_id");
		mSkipAds = pArguments.getBoolean("skip_ads");
	}

	@Override
	protected void restoreState(Bundle pState) {
		// Uses the same keys as saveState. Phase, position and URI are not saved, so a recreated
		// fragment starts again from the metadata fetch.
		mVideoId = pState.getString("video_id");
		mPubId = pState.getString("pub_id");
		mPolicyKey = pState.getString("policy_key");
		mAccountId = pState.getString("account_id");
		mSkipAds = pState.getBoolean("skip_ads");
	}

	@Override
	protected void saveState(Bundle pState) {
		pState.putString("video_id", mVideoId);
		pState.putString("pub_id", mPubId);
		pState.putString("policy_key", mPolicyKey);
		pState.putString("account_id", mAccountId);
		pState.putBoolean("skip_ads", mSkipAds);
	}

	@SuppressWarnings("resource")
	public void startVideo() {
		// The shared counter only grows for non-free videos when ads may be shown, so free videos
		// don't shift the ad cycle. With first 1 and period 2, prerolls play on counted videos 1,
		// 3 and 5.
		if (!mIsFree) {
			if(UtilsBase.canShowAds()){
				CommonsBase.sBrightcoveVideoCounter++;
			if (CommonsBase.sConfiguration.getFirstPrerollVideoAd() >= 1
					&& CommonsBase.sConfiguration.getPrerollVideoAdPeriod() >= 1
					&& CommonsBase.sBrightcoveVideoCounter >= CommonsBase.sConfiguration.getFirstPrerollVideoAd()
					&& ((CommonsBase.sBrightcoveVideoCounter - CommonsBase.sConfiguration.getFirstPrerollVideoAd())
							% CommonsBase.sConfiguration.getPrerollVideoAdPeriod() == 0)) {
				mPhase = PHASE_PREROLL_VIDEO;
				mPrerollVideo.startVideo();
			} else {
				mPhase = PHASE_VIDEO;
				playBrightcoveVideo();
			}
			}else {
				mPhase = PHASE_VIDEO;
				playBrightcoveVideo();
			}
		} else {
			mPhase = PHASE_VIDEO;
			playBrightcoveVideo();
		}
	}

	public void stop(boolean pHandleStat) {
		// Marks the paused state first so a late onPrepared does not restart playback. In the
		// video phase the stat sends whole seconds, so 65400 ms becomes "65"; ad phases delegate
		// to their AdVideo.
		mIsPausedState = true;
		switch (mPhase) {
		case PHASE_VIDEO:
			mPlayerPosition = mVideoView.getCurrentPosition();
			if (getLifecycleActivity() != null && pHandleStat) {
				Map<String, Object> pParams = new HashMap<String, Object>();
				pParams.put("player_position", String.valueOf(mPlayerPosition/1000));
				StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_MEDIA_BRIGHTCOVE_STOPPED, pParams);
			}
			mVideoView.stopPlayback();
			stopProgressAutomation();
			break;
		case PHASE_PREROLL_VIDEO:
			if (mPrerollVideo != null) {
				mPrerollVideo.onStop();
			}
			break;
		case PHASE_POSTROLL_VIDEO:
			if (mPostrollVideo != null) {
				mPostrollVideo.onStop();
			}
			break;
		default:
			break;
		}
	}
}
