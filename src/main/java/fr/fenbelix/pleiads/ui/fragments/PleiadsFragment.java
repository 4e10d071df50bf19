/*
 * Displays one downloaded content page as a RecyclerView of bricks and tracks how long it is
 * watched. The id and URL arguments decide the download; its callback stores the Pleiads, sizes
 * the list, rebinds the adapter and shows the scroll arrow. Visibility, set from the "visible"
 * argument or by setFragmentVisible, gates the watching-time measurement and the initial stat.
 * onStart and onStop pair that measurement with the gyroscope observer, the shake detector and the
 * arrow pulse. The view-holder, text and video collections are exposed through getters to the
 * adapter and utility classes that receive this fragment; this class only reads them.
 */
package fr.fenbelix.pleiads.ui.fragments;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.gjiazhe.panoramaimageview.GyroscopeObserver;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.seismic.ShakeDetector;

import fr.fenbelix.pleiads.R;
import fr.fenbelix.pleiads.communication.PleiadsRestClient;
import fr.fenbelix.pleiads.data.adapters.BricksAdapter;
import fr.fenbelix.pleiads.data.model.Brick;
import fr.fenbelix.pleiads.data.model.Pleiads;
import fr.fenbelix.pleiads.data.model.Text;
import fr.fenbelix.pleiads.ui.activities.PleiadsActivity;
import fr.fenbelix.pleiads.utils.StatsUtils;
import fr.fenbelix.pleiads.utils.VideoUtils;
import fr.fenbelix.pleiads.utils.ViewUtils;
import fr.fentefen.lefigarov3.ui.fragments.BaseFragment;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*====================================================================================================================*
 * CLASS
 *--------------------------------------------------------------------------------------------------------------------*/

public class PleiadsFragment extends BaseFragment implements ShakeDetector.Listener, FragmentVisibility {

    /*================================================================================================================*
     * CONSTANTS
     *----------------------------------------------------------------------------------------------------------------*/

    private static final String TAG = PleiadsFragment.class.getSimpleName();

    /*================================================================================================================*
     * FIELDS
     *----------------------------------------------------------------------------------------------------------------*/

    private GyroscopeObserver mGyroscopeObserver;
    /**
     * Screen height in pixels, set in setDimensions and passed to StatsUtils when measuring
     * starts.
     */
    private int mHeight;
    private String mId;
    /**
     * Stays null until the download succeeds. Most methods check it before use.
     */
    private Pleiads mPleiads;
    private RecyclerView mRecyclerView;
    private ShakeDetector mShakeDetector;
    private String mUrl;
    /**
     * Usable content width in pixels: the screen width, or the content's maxWidth when that is
     * smaller. Media layout reads it through getWidth.
     */
    private int mWidth;
    private List<BricksAdapter.ViewHolder> mViewHolders = new ArrayList<>();
    private Map<TextView, Text> mTexts = new HashMap<>();
    /**
     * Tracks the mute button's selected state. True means videos play with sound.
     */
    private boolean mSoundOption = false;
    private List<VideoView> mVideos = new ArrayList<>();
    /**
     * Whether the fragment counts as on screen. It comes from the "visible" argument and is
     * changed by setFragmentVisible; time measurement and the initial stat only run while it is
     * true.
     */
    private boolean mIsFragmentVisible = false;
    /**
     * True between onStart and onStop. It lets animateArrow pulse only while the fragment is
     * started.
     */
    private boolean mIsStarted = false;
    /**
     * Set by initializedStats so that setFragmentVisible does not send the initial stat again
     * after the download already sent it.
     */
    private boolean mWasStatsInitiliazed = false;

    /*================================================================================================================*
     * PRIVATE METHODS
     *----------------------------------------------------------------------------------------------------------------*/

    private void animateArrow() {

        if (getView() != null) {

            // The pulse runs only while the fragment is started and the arrow is visible. Any
            // other state clears it, so stopping or hiding the arrow also ends the animation.
            if (mIsStarted && getView().findViewById(R.id.pleiads_arrow_animation).getVisibility() == View.VISIBLE) {
                Animation pulse = AnimationUtils.loadAnimation(getContext(), R.anim.hearth_beat);
                getView().findViewById(R.id.pleiads_arrow_animation).startAnimation(pulse);
            } else {
                getView().findViewById(R.id.pleiads_arrow_animation).clearAnimation();
            }
        }
    }

    /**
     * Callers make sure mPleiads is non-null. The watching start time is reset here so the sent
     * stat and later measurements start from now.
     */
    private void initializedStats() {
        mWasStatsInitiliazed = true;
        mPleiads.setStartWatchingTime(System.currentTimeMillis());
        StatsUtils.sendStat(getLifecycleActivity(), mPleiads);
    }

    private void loadPleiad() {

        // With neither an id nor a URL, nothing is requested and mPleiads stays null.
        if (!TextUtils.isEmpty(mUrl) || !TextUtils.isEmpty(mId)) {
            Callback<Pleiads> callback = new Callback<Pleiads>() {
                @Override
                public void onFailure(final Call<Pleiads> call, final Throwable t) {
                    Log.w(TAG, "failure - downloadPleiadsByUrl " + t.toString());
                }

                @Override
                public void onResponse(final Call<Pleiads> call, final Response<Pleiads> response) {

                    // The steps run in a fixed order. The stat goes out only if the fragment is
                    // visible; otherwise setFragmentVisible sends it later. setDimensions sets
                    // mWidth and the recycler padding before the adapter is told to rebind, and
                    // setArrow runs last.
                    if (response != null && response.body() != null) {
                        mPleiads = response.body();
                        mPleiads.formatBricks();

                        if (mIsFragmentVisible) {
                            initializedStats();
                        }

                        setDimensions();
                        loadView();
                        setArrow();

                    } else if (response.errorBody() != null) {
                        Log.w(TAG, "failure - downloadPleiadsByUrl " + response.errorBody().toString());
                    } else {
                        Log.w(TAG, "failure - downloadPleiadsByUrl");
                    }
                }
            };

            // The id takes precedence over the URL when both are set.
            if (!TextUtils.isEmpty(mId)) {
                PleiadsRestClient.get().getPlaiadsById(mId).enqueue(callback);
            } else {
                PleiadsRestClient.get().getPlaiadsByUrl(mUrl).enqueue(callback);
            }
        }
    }

    private void loadView() {

        // This does nothing if the view is gone by the time the response arrives.
        if (mPleiads != null && getView() != null) {
            ViewUtils.handleBackground(this,
                    (ViewGroup) getView().findViewById(R.id.main_background),
                    mPleiads.getBackground(),
                    true);
            ViewUtils.loadHeader(this);
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void setArrow() {

        if (getView() != null) {

            if (mPleiads != null) {
                // NO hides the arrow. Any other value shows it with that value's drawable and
                // starts the pulse.
                if (mPleiads.getArrowAnimation() == Pleiads.ARROW_ANIMATION.NO) {
                    getView().findViewById(R.id.pleiads_arrow_animation).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.pleiads_arrow_animation).setVisibility(View.VISIBLE);
                    ((ImageView) getView().findViewById(R.id.pleiads_arrow_animation)).setImageResource(mPleiads.getArrowAnimation().getGfxId());
                    animateArrow();
                }
            }
        }

    }

    private void setDimensions() {

        if (getView() != null) {
            this.mHeight = UtilsBase.getScreenHeight(getLifecycleActivity());
            this.mWidth = UtilsBase.getScreenWidth(getLifecycleActivity());

            // Example: on a 1080 px wide screen with a maxWidth that converts to 600 px, each side
            // gets (1080-600)/2 = 240 px of padding and mWidth becomes 600. When the converted
            // width is at least the screen width, the padding is 0 and mWidth keeps the screen
            // width.
            if (mPleiads != null && mPleiads.getMaxWidth() > 0) {
                int sizeInPx = UtilsBase.dpToPx(getLifecycleActivity(), mPleiads.getMaxWidth());

                if (sizeInPx < mWidth) {
                    int padding = (mWidth - sizeInPx) / 2;
                    mWidth = sizeInPx;
                    getView().findViewById(R.id.recycler).setPadding(padding, 0, padding, 0);
                } else {
                    getView().findViewById(R.id.recycler).setPadding(0, 0, 0, 0);
                }

            }
        }
    }

    /**
     * The Pleiads start time is reset only when the content exists. StatsUtils is still called
     * while it is null, receiving the current height and view holders.
     */
    private void startMeasuringTime() {

        if (mPleiads != null) {
            mPleiads.setStartWatchingTime(System.currentTimeMillis());
        }

        StatsUtils.startMeasureTime(mHeight, mPleiads, mViewHolders);
    }

    /**
     * Adds the time elapsed since the last start to the total. For example, a total of 5000 ms
     * stopped 3000 ms after startMeasuringTime or initializedStats becomes 8000 ms.
     */
    private void stopMeasuringTime() {

        if (mPleiads != null) {
            mPleiads.setWatchingTime(mPleiads.getWatchingTime() + (System.currentTimeMillis() - mPleiads.getStartWatchingTime()));
        }

        StatsUtils.stopMeasureTime(mPleiads);
    }

    /*================================================================================================================*
     * PUBLIC METHODS
     *----------------------------------------------------------------------------------------------------------------*/

    public static PleiadsFragment newInstance(final String pleiadsId,
                                              final String url,
                                              final boolean isVisible) {

        // These keys are the ones restoreState reads. "visible" decides whether measuring starts
        // right away.
        Bundle b = new Bundle();
        b.putString("pleiads_id", pleiadsId);
        b.putString("url", url);
        b.putBoolean("visible", isVisible);
        PleiadsFragment pleiadsFragment = new PleiadsFragment();
        pleiadsFragment.setArguments(b);
        return pleiadsFragment;
    }

    public GyroscopeObserver getGyroscopeObserver() {
        return mGyroscopeObserver;
    }

    public int getHeight() {
        return mHeight;
    }

    public Pleiads getPleiads() {
        return mPleiads;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public Map<TextView, Text> getTexts() {
        return mTexts;
    }

    public List<VideoView> getVideos() {
        return mVideos;
    }

    public List<BricksAdapter.ViewHolder> getViewHolders() {
        return mViewHolders;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Flips the button's selected state and stores it as the sound option. Only videos already
     * playing get the new volume, 1.0 with sound and 0.0 muted, and are restarted.
     */
    public void handleMute() {

        if (getView() != null) {
            mSoundOption = !getView().findViewById(R.id.mute).isSelected();
            getView().findViewById(R.id.mute).setSelected(mSoundOption);

            for (VideoView v : mVideos) {
                if (v.isPlaying()) {
                    v.setVolume(mSoundOption ? 1.0f : 0.0f);
                    v.start();
                }
            }
        }
    }

    /**
     * Affects only magic-ball bricks with at least two medias; every other holder is skipped.
     */
    @Override
    public void hearShake() {

        if (mViewHolders != null) {
            long timestamp = System.currentTimeMillis();

            for (BricksAdapter.ViewHolder holder : mViewHolders) {
                if (holder != null && holder.getBrick() != null
                        && holder.itemView != null
                        && holder.getBrick().getType() == Brick.TYPE.MAGIC_BALL
                        && holder.getBrick().getMedias() != null
                        && holder.getBrick().getMedias().size() > 1) {

                    // the first media is never drawn on shake
                    Random r = new Random();
                    // nextInt(size - 1) + 1 covers 1 to size - 1. With 4 medias, nextInt(3) gives
                    // 0 to 2, so the new position is 1 to 3. A draw equal to the active item
                    // changes nothing.
                    int newPosition = r.nextInt(holder.getBrick().getMedias().size() - 1) + 1;
                    Brick currentBrick = holder.getBrick();

                    if (newPosition != currentBrick.getActiveNestedItem()) {

                        // For an on-screen brick, the old media's watching time is closed with the
                        // shared timestamp and the new media starts at that same instant.
                        if (currentBrick.isVisible()) {
                            currentBrick.getMedias().get(currentBrick.getActiveNestedItem()).setWatchingTime(
                                    currentBrick.getMedias().get(currentBrick.getActiveNestedItem()).getWatchingTime() +
                                            (timestamp - currentBrick.getMedias().get(currentBrick.getActiveNestedItem()).getStartWatchingTime()));
                            currentBrick.getMedias().get(currentBrick.getActiveNestedItem()).setVisible(false);

                            currentBrick.getMedias().get(newPosition).setStartWatchingTime(timestamp);
                            currentBrick.getMedias().get(newPosition).setVisible(true);
                        }

                        currentBrick.setActiveNestedItem(newPosition);
                        // Shows the new media, fades its image in, then rebinds the click target
                        // to the new media's call to action.
                        ViewUtils.handleImageMedia(getWidth(), holder.itemView.findViewById(R.id.media_layout), currentBrick.getMedias().get(newPosition), false);

                        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getLifecycleActivity(),
                                R.animator.pleiads_fade_in);

                        set.setTarget(holder.itemView.findViewById(R.id.media_layout).findViewById(R.id.image));
                        set.start();

                        ViewUtils.handleCTA(this, holder.itemView.findViewById(R.id.clickable_media),
                                currentBrick.getMedias().get(newPosition).getCta());

                        // A pixel tracker is sent only for a media not yet marked as tracked.
                        if (!currentBrick.getMedias().get(newPosition).isWasPixelTracked()) {
                            StatsUtils.sendPixelTracker(getLifecycleActivity(), currentBrick.getMedias().get(newPosition));
                        }
                    }
                }
            }
        }

    }

    /**
     * True unless a header exists and is drawn over the content.
     */
    public boolean isFirstBrickWithMargin() {

        return mPleiads == null || mPleiads.getHeader() == null || !mPleiads.getHeader().isOverContent();
    }

    public boolean isSoundOption() {
        return mSoundOption;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the download every time this callback runs.
        loadPleiad();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.pleiads_fragment_pleiads, container, false);

        v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getLifecycleActivity().onBackPressed();
            }
        });

        v.findViewById(R.id.mute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                handleMute();
            }
        });

        BricksAdapter adapter = new BricksAdapter(this);

        mRecyclerView = v.findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        mRecyclerView.setAdapter(adapter);
        // Scrolling down (dy > 0) hides the arrow for good and clears its pulse. Every scroll
        // recalculates which views are shown.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView,
                                   final int dx,
                                   final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (getView() != null && dy > 0) {
                    getView().findViewById(R.id.pleiads_arrow_animation).setVisibility(View.GONE);
                    animateArrow();
                }

                ViewUtils.calculateViews(PleiadsFragment.this);
            }
        });

        mGyroscopeObserver = new GyroscopeObserver();
        // Caps the rotation the gyroscope observer tracks at π/2 radians.
        mGyroscopeObserver.setMaxRotateRadian(Math.PI / 2);

        mShakeDetector = new ShakeDetector(this);

        // Only PleiadsActivity shows the back button, which calls that activity's onBackPressed.
        if (!(getLifecycleActivity() instanceof PleiadsActivity)) {
            v.findViewById(R.id.back).setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Timing is logged and every video player is released before the view is torn down.
        StatsUtils.logGATiming(getLifecycleActivity(), mPleiads);

        for (VideoView vw : mVideos) {
            vw.release();
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dimensions are recomputed on each start. They stay unchanged if the content has not
        // arrived, because setDimensions returns early when there is no view.
        setDimensions();

        if (mIsFragmentVisible) {
            startMeasuringTime();
            ViewUtils.calculateViews(this);
        }

        mGyroscopeObserver.register(getLifecycleActivity());
        // mIsStarted must be set before animateArrow, or the pulse would be cleared instead of
        // started.
        mIsStarted = true;
        animateArrow();

        SensorManager sensorManager = (SensorManager) getLifecycleActivity().getSystemService(Context.SENSOR_SERVICE);
        mShakeDetector.start(sensorManager);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Videos are stopped before the watching time is closed. mIsStarted is then cleared so
        // that animateArrow removes the pulse.
        VideoUtils.stopAllVideos(mVideos);

        if (mIsFragmentVisible) {
            stopMeasuringTime();
        }

        mIsStarted = false;
        animateArrow();

        // Sensor listeners registered in onStart are released here.
        mGyroscopeObserver.unregister();
        mShakeDetector.stop();
    }

    @Override
    protected void populateArguments(Bundle arguments) {
        restoreState(arguments);
    }

    /**
     * Uses the same keys as saveState and newInstance. A missing "visible" key reads as false.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        mUrl = savedInstanceState.getString("url");
        mId = savedInstanceState.getString("pleiads_id");
        mIsFragmentVisible = savedInstanceState.getBoolean("visible", false);
    }

    @Override
    protected void saveState(Bundle state) {
        state.putString("url", mUrl);
        state.putString("pleiads_id", mId);
        state.putBoolean("visible", mIsFragmentVisible);
    }

    @Override
    public void setFragmentVisible(boolean value) {
        // Becoming visible starts measuring, recalculates views and, if the content already
        // arrived and no stat went out, sends the initial stat. Becoming hidden closes the
        // watching time and stops all videos.
        mIsFragmentVisible = value;

        if (value) {
            startMeasuringTime();
            ViewUtils.calculateViews(this);

            // stats are sent on load if the pleiads is not downloaded yet
            if (!mWasStatsInitiliazed && mPleiads != null) {
                initializedStats();
            }
        } else {
            stopMeasuringTime();
            VideoUtils.stopAllVideos(mVideos);
        }
    }

    public void showSnack(final String content) {
        if (getView() != null) {
            // The duration is a custom 10000 ms. Unlimited max lines keep long messages from being
            // cut off.
            Snackbar snack = Snackbar.make(getView().findViewById(R.id.main_view), content, 10000);
            ((TextView)snack.getView().findViewById(com.google.android.material.R.id.snackbar_text)).setMaxLines(Integer.MAX_VALUE);
            snack.show();
        }
    }
}
