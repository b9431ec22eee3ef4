package com.garralia.components.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.garralia.dialogs.R;

/**
 * Indeterminate progress dialog with a message; without a message id it shows the library's
 * default progress message. The caller dismisses it when the work is done.
 */
public class ProgressDialogFragment extends MyDialogFragment {

	public static ProgressDialogFragment newInstance(Integer code) {
		return newInstance(code, R.string.progress_message);
	}

	public static ProgressDialogFragment newInstance(Integer code, int message) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		// Kept in the arguments so a recreated fragment shows the same message; onCreateDialog
		// reads it back.
		args.putInt("message", message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		// Indeterminate because no progress value is ever set; it only spins until dismissed.
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(getArguments().getInt("message")));
		return dialog;
	}
}
