/*
 * Shows one slide image in a zoomable PhotoView. The URL arrives as the "url" argument and is
 * saved and restored under that same key. onCreateView creates the view, and onActivityCreated
 * then loads the image into it. A tap on the photo is forwarded to the host's onTap only when the
 * host is a DiaporamaActivity; otherwise taps do nothing.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import fr.fentefen.lefigarov3.ui.activities.DiaporamaActivity;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DiaporamaDetailFragment extends BaseFragment {

    private String mImageUrl;

    private PhotoView mImageView;

    public DiaporamaDetailFragment() {
    }

    /**
     * Puts the URL under "url", the key populateArguments reads back.
     */
    public static Fragment newInstance(final String slideUrl) {
        Fragment fragment = new DiaporamaDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", slideUrl);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void populateArguments(final Bundle arguments) {
        mImageUrl = arguments.getString("url");
    }

    @Override
    protected void restoreState(final Bundle savedInstanceState) {
        mImageUrl = savedInstanceState.getString("url");
    }

    @Override
    protected void saveState(final Bundle outState) {
        outState.putString("url", mImageUrl);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requests the image sized to the screen width in pixels; mImageView was created in
        // onCreateView, which runs before this.
        UtilsBase.setImage(mImageView, UtilsBase.buildImageUrl(mImageUrl, getResources().getDisplayMetrics().widthPixels, 0, false, false, false), false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Creating PhotoView element
        mImageView = new PhotoView(getLifecycleActivity());

        mImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (getLifecycleActivity() instanceof DiaporamaActivity) {
                    ((DiaporamaActivity) getLifecycleActivity()).onTap();
                }
            }

            // Taps outside the photo are ignored.
            public void onOutsidePhotoTap() {
            }
        });

        return mImageView;
    }
}
