package fr.fentefen.lefigarov3.ui.activities.videos;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.ui.fragments.BrightcoveFragment;

/**
 * Hosts a BrightcoveFragment for the extras of MediaActivityHelper.openBrightcoveActivity. The
 * account id is also the "account" of the metrics stat (the fragment's pub id).
 */
public class BrightcoveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String accountId = intent.getStringExtra("account_id");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, BrightcoveFragment.newInstance(intent.getStringExtra("video_id"), accountId,
                            accountId, intent.getStringExtra("policy_key"), intent.getBooleanExtra("skip_ads", false)))
                    .commit();
        }
    }
}
