/*
 * Asks the user to confirm a reset and, on validate, returns the app to its default state. First
 * it calls subscribePush with false for every saved hot-tag and author key, and only then clears
 * those preference files. Next it clears the general settings file and calls the update and
 * night-mode setup again. It then sets chosen and position to 0 on the category rows, broadcasts a
 * category change, resets article data and requests an FCM token. Cancel only dismisses the
 * dialog.
 */
package fr.fentefen.lefigarov3.ui.dialogs;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.ArticleDatabaseService;
import fr.fentefen.lefigarov3.data.BackgroundUpdateReceiver;
import fr.fentefen.lefigarov3.data.BaseDownloadService;
import fr.fentefen.lefigarov3.data.OtherDownloadService;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.utils.FontUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * This class is a dialog fragment for reset settings<br>
 * It asks user if he is sure to reset settings and return to default state
 */
public class ResetSettingsDialog extends BaseDialogFragment {

	public static final String TAG = ResetSettingsDialog.class.getSimpleName();

	/**
	 * This method creates and returns a new instance of this class
	 */
	public static ResetSettingsDialog newInstance() {
		ResetSettingsDialog pFrag = new ResetSettingsDialog();
		return pFrag;
	}

	/**
	 * Each loop reads the saved keys to build its topic names, so it must run before the matching
	 * clear(). commit() writes synchronously before returning, unlike apply().
	 */
	private void resetSettings() {
		// articles hot tags
		SharedPreferences pTagPref = getLifecycleActivity().getSharedPreferences("com.fenbelix.figarogolf.user_hot_tag_save", Context.MODE_PRIVATE);
		// An empty or absent file skips the loop. Each key is appended to the hot-tag prefix, so
		// key "x" becomes GCM_PREFIX_HOT_TAGS + "x".
		if (pTagPref.getAll() != null && pTagPref.getAll().size() > 0) {
			for (String currentKey : pTagPref.getAll().keySet()) {
				//noinspection ConstantConditions
				BaseDownloadService.subscribePush(
						getLifecycleActivity(), CommonsBase.GCM_PREFIX_HOT_TAGS + currentKey, false);
			}
		}
		pTagPref.edit().clear().commit();
		// articles authors
		SharedPreferences pAuthorPref = getLifecycleActivity()
				.getSharedPreferences("com.fenbelix.figarogolf.author_save_new", Context.MODE_PRIVATE);
		if (pAuthorPref.getAll() != null && pAuthorPref.getAll().size() > 0) {
			for (String currentKey : pAuthorPref.getAll().keySet()) {
				// Author topics are built from a literal prefix rather than a CommonsBase
				// constant: key "42" gives "graphql_golf_authors_42".
				BaseDownloadService.subscribePush(getLifecycleActivity(), "graphql_golf_authors_" + currentKey,
						false);
			}
		}
		pAuthorPref.edit().clear().commit();
		// common settings
		SharedPreferences pSettingsPref = getLifecycleActivity()
				.getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE);
		pSettingsPref.edit().clear().commit();
		// setup update
		BackgroundUpdateReceiver.setupUpdate(getLifecycleActivity());
		// reset night mode
		UtilsBase.setNightMode(getLifecycleActivity());
		// clear categories
		ContentValues pContentValues = new ContentValues();
		// update() is passed no selection and no arguments, so the provider is asked to apply
		// these zero values to the category table as a whole.
		pContentValues.put("chosen", 0);
		pContentValues.put("user_position", 0);
		getLifecycleActivity().getContentResolver()
				.update(ArticleDatabaseContract.CategoryEntry.INSTANCE.getCONTENT_URI(), pContentValues, null, null);
		// notify parent activity
		LocalBroadcastManager pLocalBroadcastManager = LocalBroadcastManager.getInstance(getLifecycleActivity());
		Intent pIntentReset = new Intent();
		// The broadcast is sent through LocalBroadcastManager, so only receivers registered in
		// this process for this action receive it.
		pIntentReset.setAction("ma_une.category.changed");
		pLocalBroadcastManager.sendBroadcast(pIntentReset);
		// cleanup article db
		ArticleDatabaseService.resetDataInDatabase(getLifecycleActivity());
		// refresh FCM token
		OtherDownloadService.getFcmToken(getLifecycleActivity());
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pView = inflater.inflate(R.layout.dialog_reset_settings, container, false);
		FontUtils.applyLatoBoldFont(pView.findViewById(R.id.settings_reset_title));
		FontUtils.applyLatoRegularFont(pView.findViewById(R.id.settings_reset_text));
		FontUtils.applyLatoMediumFont(pView.findViewById(R.id.settings_reset_cancel));
		FontUtils.applyLatoMediumFont(pView.findViewById(R.id.settings_rest_validate));
		pView.findViewById(R.id.settings_reset_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		pView.findViewById(R.id.settings_rest_validate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stat is sent before the reset runs. The dialog is dismissed only after
				// resetSettings() returns.
				StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_SETTINGS_RESET_USE, null);
				resetSettings();
				dismiss();
			}
		});

		return pView;
	};

	@Override
	public void onStart() {
		super.onStart();
	}

}
