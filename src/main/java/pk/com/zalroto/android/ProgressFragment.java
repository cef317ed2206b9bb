/*
 * Shows an indeterminate spinner with the please_wait string; the host activity must implement
 * OnProgressCancellation, since onCancel casts getActivity() to it.
 */
package pk.com.zalroto.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import org.holoeverywhere.app.DialogFragment;

/**
 * Progress dialog shown while a request runs. Cancelling it tells the activity through
 * onPostProgress(true).
 */
public class ProgressFragment extends DialogFragment {

	public interface OnProgressCancellation {
		public void onPostProgress(boolean b);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.please_wait));
		dialog.setIndeterminate(true);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// DialogFragment routes the dialog's cancel here; base handling runs before the host hears
		// of it.
		super.onCancel(dialog);
		((OnProgressCancellation) getActivity()).onPostProgress(true);
	}
}
