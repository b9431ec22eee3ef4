/*
 * Builds a yes/no AlertDialog and reports the choice, with its code, to the hosting activity. The
 * overloads all go through one private factory that stores only non-null values in the arguments
 * Bundle; onCreateDialog reads them back, where a missing int reads as 0 and so counts as unset.
 * The code comes back unchanged so the activity can tell several confirm dialogs apart.
 */
package com.garralia.components.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmDialogFragment extends MyDialogFragment {

	public static ConfirmDialogFragment newInstance(Integer code, String message) {
		return newInstance(code, null, null, message);
	}

	public static ConfirmDialogFragment newInstance(Integer code, Integer message) {
		return newInstance(code, null, message, null);
	}

	public static ConfirmDialogFragment newInstance(Integer code, Integer title, Integer message) {
		return newInstance(code, title, message, null);
	}

	private static ConfirmDialogFragment newInstance(Integer code, Integer title, Integer message, String strMessage) {
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		Bundle args = new Bundle();
		if (code != null) args.putInt("code", code);
		if (title != null) args.putInt("title", title);
		if (message != null) args.putInt("message", message);
		if (strMessage != null) args.putString("stringMessage", strMessage);
		fragment.setArguments(args);
		return fragment;
	}

	public interface OnConfirmResultListener {
		void onConfirmed(Integer code);
		void onRejected(Integer code);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// With no code stored this reads 0, so the activity receives 0 rather than null.
		final int code = args.getInt("code");
		int title = args.getInt("title");
		int message = args.getInt("message");
		String stringMessage = args.getString("stringMessage");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (title != 0) {
			builder.setTitle(title);
		}
		// A message resource takes precedence; with none, the string message is shown, which may
		// itself be null.
		if (message == 0) {
			builder.setMessage(stringMessage);
		}

		else if (message != 0) {
			builder.setMessage(message);
		}

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// If the activity does not implement OnConfirmResultListener the cast fails and
				// the click only closes the dialog.
				try {
					if (which == Dialog.BUTTON_POSITIVE) ((OnConfirmResultListener) getActivity()).onConfirmed(code);
					if (which == Dialog.BUTTON_NEGATIVE) ((OnConfirmResultListener) getActivity()).onRejected(code);
				} catch (ClassCastException e) {
				}
			}
		};

		builder.setNegativeButton(android.R.string.no, onClickListener);
		builder.setPositiveButton(android.R.string.yes, onClickListener);
		return builder.create();
	}
}
