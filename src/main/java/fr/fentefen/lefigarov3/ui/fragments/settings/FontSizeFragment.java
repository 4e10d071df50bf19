/*
 * Shows three radio buttons labelled from R.array.article_more_font and saves the chosen position
 * as the article text size. onCreateView checks the button for the stored index and only then
 * registers the listener. onCheckedChanged turns the checked button id back into its position,
 * commits it, and reports the chosen label to StatsManager. onStart reports that the screen was
 * viewed.
 */
package fr.fentefen.lefigarov3.ui.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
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
 * Text size choice among R.array.article_more_font, stored as the articles read it
 * (UtilsBase.getFontSizeIndex): a manual size switches the automatic size off.
 */
public class FontSizeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * The order is the stored index: position 0 is small, 1 is normal and 2 is big.
     * R.array.article_more_font must hold at least three names in the same order.
     */
    private static final int[] BUTTONS = { R.id.font_size_small, R.id.font_size_normal, R.id.font_size_big };

    public static FontSizeFragment newInstance() {
        return new FontSizeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_font_size, container, false);
        v.findViewById(R.id.back).setOnClickListener((v2) -> getLifecycleActivity().onBackPressed());

        // Each button gets the name at its own position, so the labels shown always match the
        // saved index.
        String[] names = getResources().getStringArray(R.array.article_more_font);
        for (int i = 0; i < BUTTONS.length; i++) {
            ((RadioButton) v.findViewById(BUTTONS[i])).setText(names[i]);
        }
        RadioGroup group = v.findViewById(R.id.font_size_group);
        // UtilsBase.getFontSizeIndex must return 0, 1 or 2 to index BUTTONS. The button is checked
        // before the listener is set, so showing the stored size neither writes preferences nor
        // sends a stat.
        group.check(BUTTONS[UtilsBase.getFontSizeIndex(getLifecycleActivity())]);
        group.setOnCheckedChangeListener(this);
        return v;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The linear search maps the id back to its position. An id outside BUTTONS, such as -1
        // when the check is cleared, writes nothing.
        for (int i = 0; i < BUTTONS.length; i++) {
            if (BUTTONS[i] == checkedId) {
                // The size and the disabled automatic size are written in one commit, so a reader
                // never sees one without the other.
                getLifecycleActivity().getSharedPreferences(CommonsBase.PREFS_SAVE, Context.MODE_PRIVATE).edit()
                        .putInt("com.fenbelix.figarogolf.settings.new_size", i)
                        .putBoolean("com.fenbelix.figarogolf.settings.auto_font_size", false)
                        .commit();
                Map<String, Object> data = new HashMap<>();
                // The stat value is the label shown on the button, for example the name at index 2
                // for the big button.
                data.put("value", getResources().getStringArray(R.array.article_more_font)[i]);
                data.put("location", "parameters");
                StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_FONT_SIZE_SET, data);
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_FONT_SIZE_VIEW, null);
    }
}
