/*
 * Hosts a single PleiadsFragment full screen, choosing its content from an id or a URL. On first
 * creation, onCreate reads these values from the launch intent through onNewIntent. After
 * recreation it reads them from the bundle written by onSaveInstanceState, using the same keys the
 * fragment uses. With neither value available, the activity finishes before inflating its layout.
 */
package fr.fenbelix.pleiads.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import fr.fenbelix.pleiads.R;
import fr.fenbelix.pleiads.ui.fragments.PleiadsFragment;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

/*====================================================================================================================*
 * CLASS
 *--------------------------------------------------------------------------------------------------------------------*/

public class PleiadsActivity extends AppCompatActivity {

    /*================================================================================================================*
     * CONSTANTS
     *----------------------------------------------------------------------------------------------------------------*/

    private static final String TAG = PleiadsActivity.class.getSimpleName();

    /*================================================================================================================*
     * FIELDS
     *----------------------------------------------------------------------------------------------------------------*/

    private String mId;
    /**
     * Source URL of the content. It is used only when mId is empty, because the fragment prefers
     * the id.
     */
    private String mUrl;

    /*================================================================================================================*
     * OVERRIDEN METHODS
     *----------------------------------------------------------------------------------------------------------------*/

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh start, so the launch intent is parsed. Otherwise the values
        // saved by onSaveInstanceState are restored.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        } else {
            mUrl = savedInstanceState.getString("url");
            mId = savedInstanceState.getString("pleiads_id");
        }

        // Without an id or a URL there is nothing to load. Returning here skips setContentView and
        // the fragment transaction.
        if (TextUtils.isEmpty(mUrl) && TextUtils.isEmpty(mId)) {
            this.finish();
            return;
        }

        this.setContentView(R.layout.pleiads_activity_pleiads);

        // Passed as visible, so the fragment starts measuring watching time and sends its stat as
        // soon as content arrives.
        // After recreation the fragment manager has already restored the page.
        if (this.getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // The fragment is added only when none sits in the container yet. The
            // state-loss-tolerant commit avoids an exception if state was already saved.
            this.getSupportFragmentManager().beginTransaction().add(R.id.container,
                    PleiadsFragment.newInstance(mId, mUrl, true), null).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read in onCreate, or a recreated activity would finish for
        // lack of an id and URL.
        outState.putString("url", mUrl);
        outState.putString("pleiads_id", mId);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            String action =intent.getAction();
            String data =intent.getDataString();

            // A view intent with data wins over extras. Only the id is set on that path, so mUrl
            // keeps its previous value.
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                try {
                    // Takes the last path segment as the id. For example, ".../articles/abc123"
                    // gives "abc123", and data without "/" gives the whole string, since
                    // lastIndexOf returns -1.
                    mId = data.substring(data.lastIndexOf("/") + 1);
                } catch (Exception e) {
                    if (getApplication() instanceof LeFenbelixApplicationInterface) {
                        ((LeFenbelixApplicationInterface) getApplication()).handleException(e);
                    }
                }
            } else if (intent.getExtras() != null) {
                // Either extra may be absent, in which case that field becomes null.
                mUrl = intent.getStringExtra("url");
                mId = intent.getStringExtra("pleiads_id");
            }
        }
    }
}
