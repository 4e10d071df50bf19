package fr.fentefen.lefigarov3.ui.dialogs;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's dialogs: gives them the activity the same way BaseFragment does.
 */
public class BaseDialogFragment extends DialogFragment {

	public FragmentActivity getLifecycleActivity() {
	    return getActivity();
	}
}
