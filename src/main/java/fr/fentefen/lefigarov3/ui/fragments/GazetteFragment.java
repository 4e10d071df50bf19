/*
 * Shows one gazette slide as a card. newInstance stores the slide position, a visibility flag and
 * a push title in the arguments, and populateArguments reads them back into fields. onCreateView
 * then asks a hosting GazetteActivity for the slide at that position. It picks a card view by
 * slide type and adds it to the card_view container. Start, stop and visibility changes are
 * forwarded to that card view, and each forwarding call checks it for null because no card may
 * have been built.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import fr.fentefen.gazette.R;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlide;
import fr.fentefen.lefigarov3.data.model.gazette.graphql.GazetteSlideType;
import fr.fentefen.lefigarov3.ui.activities.GazetteActivity;
import fr.fentefen.lefigarov3.ui.views.gazette.DefaultCardView;
import fr.fentefen.lefigarov3.ui.views.gazette.FullCardView;
import fr.fentefen.lefigarov3.ui.views.gazette.FullHtmlCardView;
import fr.fentefen.lefigarov3.ui.views.gazette.FullVideoCardView;
import fr.fentefen.lefigarov3.ui.views.gazette.QCMCardView;

public class GazetteFragment extends BaseFragment {
    /**
     * The keys written here must match those read in populateArguments and written in saveState,
     * because restoreState reads a saved bundle with the same code.
     */
    public static GazetteFragment newInstance(int position, boolean isVisible, String pushTitle) {
        GazetteFragment gazetteFragment = new GazetteFragment();

        Bundle args = new Bundle();
        args.putBoolean("visible", isVisible);
        args.putString("push_title", pushTitle);
        args.putInt( "position", position );
        gazetteFragment.setArguments(args);

        return gazetteFragment;
    }

    private boolean mIsFragmentVisible;
    private String mPushTitle;
    private int mPosition;
    private GazetteSlide mSlide;
    /**
     * Stays null when the host is not a GazetteActivity, when the slide is missing, or when its
     * type is UNDEFINED or has no case below; onStart, onStop and setFragmentVisible then do
     * nothing to a card.
     */
    private DefaultCardView mView = null;

    public GazetteFragment() {}

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gazette,
                container, false);

        // With any other host, mSlide keeps whatever it held before, which is null on a fresh
        // instance.
        if(getLifecycleActivity() instanceof GazetteActivity){
            mSlide = ((GazetteActivity)getLifecycleActivity()).getCard( mPosition );
        }

        // HTML, PHOTO, VIDEO and POLL each map to their own card view; a type with no case leaves
        // mView unchanged.
        if(mSlide != null && mSlide.getSlideType() != GazetteSlideType.UNDEFINED) {
            switch (mSlide.getSlideType()) {
                case HTML:
                    mView = new FullHtmlCardView(getLifecycleActivity());
                    break;
                case PHOTO:
                    mView = new FullCardView(getLifecycleActivity());
                    break;
                case VIDEO:
                    mView = new FullVideoCardView(getLifecycleActivity());
                    break;
                case POLL:
                    mView = new QCMCardView(getLifecycleActivity());
                    break;
            }
            if (mView != null) {
                // The card gets the slide and push title, then the current visibility flag, which
                // setFragmentVisible may have changed since newInstance.
                mView.setData(mSlide, mPushTitle);
                mView.setViewVisibility(mIsFragmentVisible);
                ((ViewGroup) rootView.findViewById(R.id.card_view)).addView(mView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Looks for a WebView with id webview anywhere under the root view, such as one a card may
        // contain, and destroys it before the hierarchy is torn down.
        if(getView() != null && getView().findViewById( R.id.webview ) != null) {
            ( (WebView) getView().findViewById( R.id.webview ) ).destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(mView != null) mView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(mView != null) mView.onStop();
    }

    @Override
    protected void populateArguments(Bundle arguments) {
        mIsFragmentVisible = arguments.getBoolean("visible");
        mPushTitle = arguments.getString("push_title");
        mPosition = arguments.getInt("position");
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Saved state uses the same three keys as the arguments, so argument parsing is reused.
        populateArguments( savedInstanceState );
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putInt( "position", mPosition );
        outState.putBoolean( "visible", mIsFragmentVisible );
        outState.putString( "push_title", mPushTitle );
    }

    /**
     * The flag is stored even before a card exists, so a later onCreateView applies the latest
     * value.
     */
    public void setFragmentVisible(boolean isVisible) {
        mIsFragmentVisible = isVisible;
        if(mView != null) {
            mView.setViewVisibility( isVisible );
        }
    }
}
