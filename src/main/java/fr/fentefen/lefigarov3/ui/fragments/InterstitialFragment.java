/*
 * Shows an ad page between articles. onActivityCreated starts loading through AdsManager with the
 * placement id. When the loader reports a custom native ad, gotPleiads shows native_container and
 * puts a PleiadsFragment in it. The host reports visibility through setFragmentVisible, which
 * forwards it to that child and records an impression while the page is visible. The shared
 * LifecycleAdHandler is resumed in onStart, paused in onStop and destroyed with the view.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import fr.fenbelix.pleiads.ui.fragments.PleiadsFragment;
import fr.fentefen.ads.R;
import fr.fentefen.lefigarov3.data.AdsManager;
import fr.fentefen.lefigarov3.data.LifecycleAdHandler;
import fr.fentefen.lefigarov3.data.PleiadsAdListener;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.fragments.helpers.FragmentVisibility;

public class InterstitialFragment extends BaseFragment implements FragmentVisibility {

    /**
     * Starts false and is set from arguments, saved state, or the host through setFragmentVisible.
     */
    private boolean mIsFragmentVisible = false;
    private String mPlacementId;
    private PleiadsFragment mPleiadsFragment = null;
    private NativeCustomFormatAd mNativeCustomFromatAd = null;
	private LifecycleAdHandler mLifecycleAdHandler = new LifecycleAdHandler();

    public static InterstitialFragment newInstance(String placementId) {

        InterstitialFragment interstitialFragment = new InterstitialFragment();

        Bundle args = new Bundle();
        args.putString( "placement_id", placementId );
        interstitialFragment.setArguments( args );

        return interstitialFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );

        // Loading happens here because it needs both the host activity and getView, and
        // onCreateView has already built the view by this point.
        loadAd();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate( R.layout.fragment_interstitial, container, false );

        // The back and next buttons only work when the host can move between articles; any other
        // host hides them.
        if(getLifecycleActivity() instanceof ArticleFragmentHostActivity) {
            view.findViewById( R.id.ads_back ).setOnClickListener( view1 -> {
                ( (ArticleFragmentHostActivity) getLifecycleActivity() ).moveToPreviousArticle();
            } );

            view.findViewById( R.id.ads_next ).setOnClickListener( view1 -> {
                ( (ArticleFragmentHostActivity) getLifecycleActivity() ).moveToNextArticle();
            } );
        } else {
            view.findViewById( R.id.ads_back ).setVisibility( View.GONE );
            view.findViewById( R.id.ads_next ).setVisibility( View.GONE );
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        mLifecycleAdHandler.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLifecycleAdHandler.pause();
    }

	@Override
	public void onDestroyView() {
		mLifecycleAdHandler.destroy();
		super.onDestroyView();
	}

	@Override
    protected void populateArguments(Bundle arguments) {
        mPlacementId = arguments.getString( "placement_id" );
        // The arguments from newInstance carry no "visible" key, so for them this falls back to
        // false; a saved state bundle supplies the last stored value.
        mIsFragmentVisible = arguments.getBoolean( "visible", false );
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        populateArguments( savedInstanceState );
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putString( "placement_id", mPlacementId );
        outState.putBoolean("visible", mIsFragmentVisible);
    }

    private void loadAd() {
        // The handler passed here is the same one this fragment resumes, pauses and destroys in
        // its lifecycle callbacks.
        AdsManager.initializeAndLoadAd(getLifecycleActivity(), getView(), this.mPlacementId, 0, null, null, null, mLifecycleAdHandler, new PleiadsAdListener() {
            @Override
            public void gotPleiads(String pleiadsId, NativeCustomFormatAd nativeCustomFormatAd) {
                mNativeCustomFromatAd = nativeCustomFormatAd;

                // The child is created with the current visibility, so an ad that arrives while
                // the page is shown starts visible.
                mPleiadsFragment = PleiadsFragment.newInstance(pleiadsId, null, mIsFragmentVisible);

                getView().findViewById( R.id.native_container ).setVisibility(View.VISIBLE);

                // The child transaction is made only while the fragment still has a host and is
                // added, since the callback can run after that is no longer true.
                if(getLifecycleActivity() != null && isAdded()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.native_container, mPleiadsFragment).commitAllowingStateLoss();
                }

                // An impression is counted on load only if the page is already visible; otherwise
                // setFragmentVisible counts it once the page becomes visible.
                if(mNativeCustomFromatAd != null && mIsFragmentVisible) {
                    mNativeCustomFromatAd.recordImpression();
                }
            }
        } );
    }

    @Override
    public void setFragmentVisible(boolean isVisible) {
        mIsFragmentVisible = isVisible;
        if(mPleiadsFragment != null) mPleiadsFragment.setFragmentVisible(isVisible);
        // Each call with isVisible true records another impression, so showing the page, hiding it
        // and showing it again records two.
        if(mNativeCustomFromatAd != null && mIsFragmentVisible) {
            mNativeCustomFromatAd.recordImpression();
        }
    }
}
