/*
 * Shows the fragment-host layout and, only on a fresh start, fills its container with a
 * SearchFragment for the string extra "search".
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.ui.fragments.SearchFragment;

/**
 * Hosts a SearchFragment for the extra "search" (ActivityHelper.openSearchActivity).
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            // A missing extra becomes an empty query, so the fragment never receives null.
            String search = getIntent().getStringExtra("search");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, SearchFragment.newInstance(search != null ? search : ""))
                    .commit();
        }
    }
}
