/*
 * Hosts the widget settings fragment for an app widget being configured. The widget id is read
 * from the launch extras, and back press returns it with RESULT_OK. onStart registers an
 * orientation observer that onStop unregisters.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import fr.fentefen.article_hp.R;
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver;
import fr.fentefen.lefigarov3.ui.fragments.settings.WidgetFragment;
import fr.fentefen.lefigarov3.utils.UtilsBase;

public class WidgetSettingsActivity extends AppCompatActivity {

	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private SettingsContentObserver mObserver;

	@Override
	public void onBackPressed() {
		// With no valid id no result is set, so the activity finishes with the default cancelled
		// result.
		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		setContentView(R.layout.activity_widget_settings);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, WidgetFragment.newInstance()).commitAllowingStateLoss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Stored so onStop unregisters the same observer.
		mObserver = UtilsBase.defineOrientationAndSetListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		UtilsBase.unRegisterListener(this, mObserver);
	}

}
