/*
 * Shows the fragment-host layout and, on a fresh start only, fills its container with a
 * LoginWebViewFragment made from the int extras "type" and "login_from", each 0 when absent.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.ui.fragments.LoginWebViewFragment;

/**
 * Hosts the sign-in page (LoginWebViewFragment) for the extras "type" and "login_from".
 */
public class LoginWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // After recreation the fragment manager has already restored the fragment, and replacing
        // it would lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, LoginWebViewFragment.newInstance(getIntent().getIntExtra("type", 0), getIntent().getIntExtra("login_from", 0)))
                    .commit();
        }
    }
}
