/*
 * Shows a screen whose back button asks the activity to go back and whose text view lists each
 * logged ad debug entry's text. The list is read once, when the view is built, so entries logged
 * later appear only when the view is created again.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import fr.fentefen.lefigarov3.AdsCommons;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.model.helper.AdDebugInfo;
import fr.fentefen.lefigarov3.ui.fragments.BaseFragment;

/**
 * Hidden debug screen: the ad requests logged in AdsCommons.sDebugInfoList.
 */
public class DebugFragment extends BaseFragment {

    public static DebugFragment newInstance() {
        return new DebugFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_debug, container, false);
        v.findViewById(R.id.back).setOnClickListener((v2) -> getLifecycleActivity().onBackPressed());

        // Each entry is followed by a blank line; an empty list leaves the text empty.
        StringBuilder text = new StringBuilder();
        for (AdDebugInfo debugInfo : AdsCommons.sDebugInfoList) {
            text.append(debugInfo.getString()).append("\n\n");
        }
        ((TextView) v.findViewById(R.id.debug_info)).setText(text);
        return v;
    }
}
