package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's fragments: a new fragment reads its arguments (only when it has some), a recreated
 * one restores its saved state, and the state is saved through saveState.
 */
public class BaseFragment extends Fragment {

    protected boolean mIsFragmentStarted;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (getArguments() != null) {
            populateArguments(getArguments());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsFragmentStarted = true;
    }

    @Override
    public void onStop() {
        mIsFragmentStarted = false;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    protected void populateArguments(Bundle arguments) {}

    protected void restoreState(Bundle savedInstanceState) {}

    protected void saveState(Bundle outState) {}
}
