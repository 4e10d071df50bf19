/*
 * Lets the user pick one of three night mode values and applies it at once. onCreateView reads the
 * stored int and checks the matching button before listening. onCheckedChanged stores the button's
 * position, sends a stat with its label, and then calls UtilsBase.setNightMode. onStart reports
 * the view.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.fragments.BaseFragment;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Night mode choice: never (0), following the system (1) or always (2), stored in the settings
 * key that UtilsBase.setNightMode applies.
 */
public class NightModeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * The position in this array is the stored value, so the order must stay never, auto, always.
     */
    private static final int[] BUTTONS = { R.id.night_mode_never, R.id.night_mode_auto, R.id.night_mode_always };
    /**
     * These stat labels line up index for index with BUTTONS.
     */
    private static final String[] VALUES = { "Jamais", "Automatique", "Tout le temps" };

    public static NightModeFragment newInstance() {
        return new NightModeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_night_mode, container, false);
        v.findViewById(R.id.back).setOnClickListener((v2) -> getLifecycleActivity().onBackPressed());

        // If nothing is stored, 0 is used and never is selected. A stored value outside 0..2 would
        // fall outside BUTTONS.
        int mode = getLifecycleActivity().getSharedPreferences(CommonsBase.PREFS_SAVE, Context.MODE_PRIVATE)
                .getInt("com.fenbelix.figarogolf.settings.night_mode", 0);
        RadioGroup group = v.findViewById(R.id.night_mode_group);
        // The button is checked before the listener is attached, so restoring the saved choice
        // does not write preferences, send a stat or reapply the mode.
        group.check(BUTTONS[mode]);
        group.setOnCheckedChangeListener(this);
        return v;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < BUTTONS.length; i++) {
            // A cleared check, id -1, matches no button and does nothing.
            if (BUTTONS[i] == checkedId) {
                // commit() writes synchronously, so the new value is stored before setNightMode
                // runs.
                getLifecycleActivity().getSharedPreferences(CommonsBase.PREFS_SAVE, Context.MODE_PRIVATE)
                        .edit().putInt("com.fenbelix.figarogolf.settings.night_mode", i).commit();
                Map<String, Object> data = new HashMap<>();
                data.put("value", VALUES[i]);
                data.put("location", "parameters");
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_NIGHT_MODE_SET, data);
                // Applying comes last, after the stat has been sent with this activity.
                UtilsBase.setNightMode(getLifecycleActivity());
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_NIGHT_MODE_VIEW, null);
    }
}
