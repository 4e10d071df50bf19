/*
 * Shows a sign-out confirmation dialog. Cancel only dismisses it. Accept records a logout stat,
 * runs logout(), shows a toast and dismisses. logout() removes the stored token and user, clears
 * the in-memory user, opens the logout web page, sends a login-request result and updates global
 * stats properties. A view stat is sent each time the dialog starts.
 */
package fr.fentefen.lefigarov3.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.utils.BaseActivityHelper;
import fr.fentefen.lefigarov3.utils.FontUtils;
import fr.fentefen.lefigarov3.utils.FontUtilsBase;
import fr.fentefen.lefigarov3.utils.UtilsBase;

public class LogoutDialog extends BaseDialogFragment {

	public static final String TAG = LogoutDialog.class.getSimpleName();

	/**
	 * This method logout the user from SSO and broadcast logout result
	 */
	private void logout() {
		UtilsBase.removeAgoraToken(getLifecycleActivity());
		UtilsBase.removeUser(getLifecycleActivity());
		// The stored copies are removed first, then the static user is cleared, so code reading
		// CommonsBase.sUser afterwards sees no signed-in user.
		CommonsBase.sUser = null;
		// Open WebView with Logout SSO page
		BaseActivityHelper.openLogoutWebViewActivity(getLifecycleActivity());
		UtilsBase.sendLoginRequestResult(getLifecycleActivity(), 6);
		StatsManager.updateGlobalProperties(getLifecycleActivity());
	}

	/**
	 * This method creates and returns a new instance of this class
	 */
	public static LogoutDialog newInstance() {
		LogoutDialog pFrag = new LogoutDialog();
		return pFrag;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pView = inflater.inflate(R.layout.dialog_logout, container, false);
		FontUtilsBase.overrideFonts(pView, FontUtils.FONT_LATO_REGULAR);
		pView.findViewById(R.id.logout_button_cancel).setOnClickListener(view -> dismiss());
		pView.findViewById(R.id.logout_button_accept).setOnClickListener(v -> {
			// This stat is recorded before logout() runs, so CommonsBase.sUser still holds the
			// signed-in user at that moment.
			StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_LOGOUT_ACTION, null);
			logout();
			UtilsBase.showToast(getLifecycleActivity(), 3);
			dismiss();
		});

		return pView;
	};

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so a dialog that is stopped and started again records another
		// view.
		StatsManager.handleStat(getLifecycleActivity(), StatsConstants.TYPE_LOGOUT_VIEW, null);
	}

}
