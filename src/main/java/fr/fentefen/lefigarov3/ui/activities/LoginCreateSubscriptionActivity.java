/*
 * Shows the fragment-host layout and, on a fresh start only, puts into its container a
 * LoginCreateSubscriptionFragment built from the int extra "login_from", which reads 0 when the
 * intent lacks it.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.ui.fragments.LoginCreateSubscriptionFragment;

/**
 * Hosts LoginCreateSubscriptionFragment (linking a purchase to an account) for the extra "login_from".
 */
public class LoginCreateSubscriptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // After recreation the fragment manager has already restored the earlier fragment, and
        // replacing it here would drop its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, LoginCreateSubscriptionFragment.Companion.newInstance(getIntent().getIntExtra("login_from", 0)))
                    .commit();
        }
    }
}
