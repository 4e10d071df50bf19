/*
 * Shows the fragment-host layout and, only on a fresh start, puts a new LogoutWebViewFragment into
 * its container; the fragment takes no extras.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.ui.fragments.LogoutWebViewFragment;

/**
 * Hosts the logout page (LogoutWebViewFragment), which finishes this activity when done.
 */
public class LogoutWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // A recreated activity keeps the fragment that the fragment manager restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, LogoutWebViewFragment.newInstance())
                    .commit();
        }
    }
}
