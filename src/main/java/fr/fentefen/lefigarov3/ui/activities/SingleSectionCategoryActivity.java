/*
 * Shows one section feed in its own screen: on a fresh start it works out the category id and
 * passes it, with the "label", "url" and "type_ranking" extras, to a SectionContainerFragment.
 * While started it follows the system orientation setting through an observer registered in
 * onStart and removed in onStop.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver;
import fr.fentefen.lefigarov3.ui.fragments.SectionContainerFragment;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * One section's feed on its own screen: from extras (category_id, label, url, type_ranking) or
 * from a category deep link whose last path segment is the category id.
 */
public class SingleSectionCategoryActivity extends AppCompatActivity {

    private SettingsContentObserver mObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_section);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Stays 0 when neither the extra nor the link supplies an id.
            long categoryId = intent.getLongExtra("category_id", 0L);
            // The link's last segment overrides the extra only when it parses as a long: a path
            // ending in "/1234" gives 1234, while one ending in a word keeps the extra's value.
            if (intent.getData() != null && intent.getData().getLastPathSegment() != null) {
                try {
                    categoryId = Long.parseLong(intent.getData().getLastPathSegment());
                } catch (NumberFormatException e) {
                    // Not a category id: keeps the extra
                }
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, SectionContainerFragment.newInstance(categoryId,
                            intent.getStringExtra("label"), intent.getStringExtra("url"), intent.getStringExtra("type_ranking")))
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Kept so that onStop unregisters this same observer.
        mObserver = UtilsBase.defineOrientationAndSetListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UtilsBase.unRegisterListener(this, mObserver);
    }
}
