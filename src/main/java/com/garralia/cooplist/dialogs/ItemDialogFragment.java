/*
 * Edits a CoopListItem's name in an AlertDialog with one text field, prefilled from the item kept
 * in the fragment's arguments. OK trims the text into that item and hands the item and the request
 * code to the activity, if it implements OnItemInputListener. Cancel only closes the dialog. The
 * code, title and item travel in the arguments bundle, which onCreateDialog reads back.
 */
package com.garralia.cooplist.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.garralia.cooplist.R;
import com.garralia.cooplist.model.CoopListItem;

/**
 * Dialog that edits a CoopListItem's name and reports the result to the hosting activity, tagged
 * with a caller-chosen request code; the item twin of ListDialogFragment.
 */
public class ItemDialogFragment extends DialogFragment {

	public interface OnItemInputListener {
		public void onItemInput(Integer code, CoopListItem item);
	}

	/**
	 * Stays 0 when newInstance gets a null code: no "code" key is stored, so the listener then
	 * receives 0, not null.
	 */
	private int code;

	public static ItemDialogFragment newInstance(Integer code, int title, CoopListItem item) {
		ItemDialogFragment fragment = new ItemDialogFragment();
		final Bundle args = new Bundle();
		if (code != null)	args.putInt("code", code);
		args.putInt("title", title);
		// The item must not be null, because onCreateDialog calls getName on it.
		args.putSerializable("item", item);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args.containsKey("code"))	this.code = args.getInt("code");
		final CoopListItem item = (CoopListItem) args.getSerializable("item");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(args.getInt("title"));
		final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_item_input, null);
		final EditText editText = (EditText) view.findViewById(R.id.dialog_item_input_name_txt);
		editText.setText(item.getName());
		builder.setView(view);

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The item object itself is changed before it is handed on; a blank entry becomes
				// an empty name with no check here.
				item.setName(editText.getText().toString().trim());
				// If the activity does not implement the listener, OK just closes the dialog and
				// nothing is reported.
				if (getActivity() instanceof OnItemInputListener) {
					((OnItemInputListener) getActivity()).onItemInput(code, item);
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);

		return builder.create();
	}

	public void show(FragmentManager manager) {
		// The tag is the canonical class name, so the shown fragment can be found again by that
		// name.
		super.show(manager, this.getClass().getCanonicalName());
	}
}
