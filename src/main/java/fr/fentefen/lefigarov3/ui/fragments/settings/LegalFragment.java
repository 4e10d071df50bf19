/*
 * Shows the legal screen: a back button, a link to the legal notice web page and an entry leading
 * to the contact screen. The fragment is the click listener for all three views and dispatches on
 * the view id. Opening the contact screen first sends a contact stat, then replaces this fragment
 * on the back stack.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.fragments.BaseFragment;
import fr.fentefen.lefigarov3.utils.BaseActivityHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Legal information: the legal notice web page and the contact screen.
 */
public class LegalFragment extends BaseFragment implements View.OnClickListener {

    public static LegalFragment newInstance() {
        return new LegalFragment();
    }

    @Override
    public void onClick(View v) {
        // Ids other than these three are ignored.
        if (v.getId() == R.id.back) {
            getLifecycleActivity().onBackPressed();
        } else if (v.getId() == R.id.legal_notice) {
            BaseActivityHelper.openWebViewActivity(getLifecycleActivity(), "http://legal-notice.example/page/legal-notice", null);
        } else if (v.getId() == R.id.legal_contact) {
            // The value "legal" tells the contact stat which screen it was opened from. The stat
            // is sent before the transaction.
            Map<String, Object> data = new HashMap<>();
            data.put("value", "legal");
            StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_CONTACT_US, data);
            // addToBackStack lets the back button return here. The four animations are the enter
            // and exit for the push, then the enter and exit for the pop. commitAllowingStateLoss
            // does not throw if the activity state has already been saved.
            getParentFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_children, R.anim.exit_parent, R.anim.enter_parent, R.anim.exit_children)
                    .replace(R.id.fragment_container, ContactFragment.Companion.newInstance())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_legal, container, false);
        v.findViewById(R.id.back).setOnClickListener(this);
        v.findViewById(R.id.legal_notice).setOnClickListener(this);
        v.findViewById(R.id.legal_contact).setOnClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on each onStart, so coming back from the contact screen or from the background
        // counts as another view.
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_LEGAL_VIEW, null);
    }
}
