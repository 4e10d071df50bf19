/*
 * Shows the fragment-host layout and, only on a fresh start, fills its container with a
 * WebViewFragment for the string extras "url" and "type".
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.ui.fragments.WebViewFragment;

/**
 * Hosts a WebViewFragment for the extras "url" and "type" (BaseActivityHelper.openWebViewActivity).
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            // Both extras pass through as read, so either one is null when the intent lacks it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, WebViewFragment.newInstance(getIntent().getStringExtra("url"), getIntent().getStringExtra("type")))
                    .commit();
        }
    }
}
