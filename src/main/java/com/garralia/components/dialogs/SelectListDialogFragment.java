/*
 * Shows a list dialog in one of three modes, picked by the "mode" argument, and reports the result
 * to the host Activity through OnSelectedListener. The newInstance overloads pack everything into
 * the argument Bundle, and onCreateDialog unpacks it to set up the list, buttons and listeners for
 * that mode. Traditional mode reports the tapped row at once. Single and multiple modes record
 * picks in the selectedItem and selectedItems fields and report them only when OK is pressed,
 * while Cancel reports no selection. In multiple mode, OK stays enabled only while the checked
 * count lies within the min and max limits.
 */
package com.garralia.components.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import com.garralia.util.Util;

public class SelectListDialogFragment extends MyDialogFragment{
	/**
	 * Mode values are only compared with the "mode" argument, and any value other than the first
	 * two falls to the traditional branch.
	 */
	public static final int MODE_SINGLE = 48537915;
	public static final int MODE_MULTIPLE = 32185769;
	public static final int MODE_TRADITIONAL = 95184549;

	/**
	 * Callbacks reach the listener only when the host Activity implements this interface,
	 * otherwise every result is dropped silently. onItemsSelected receives the live selectedItems
	 * map, keyed by row index.
	 */
	public interface OnSelectedListener {public void onItemSelected(Integer code, int selectedItem);
										 public void onItemsSelected(Integer code, SparseBooleanArray selectedItem);
										 public void onNoItemSelected(Integer code);}

	private int selectedItem;
	/**
	 * Maps row index to checked state for multiple mode; a row unchecked after being checked stays
	 * as a false entry rather than being removed.
	 */
	private SparseBooleanArray selectedItems = new SparseBooleanArray();

	/**
	 * Kept so the multi-choice listener and onStart can reach the OK button after creation.
	 */
	private AlertDialog dialog;

	/**
	 * Inclusive limits on the checked count; the defaults 0 and Integer.MAX_VALUE leave OK always
	 * enabled.
	 */
	private int minimumSelected = 0;
	private int maximumSelected = Integer.MAX_VALUE;


	public static SelectListDialogFragment newInstance(Integer code, Integer titleId, Integer listId) {
		return newInstance(code, titleId, null, listId, null, null, null, MODE_TRADITIONAL);
	}

	public static SelectListDialogFragment newInstance(Integer code, Integer titleId, Integer listId, Integer mode) {
		return newInstance(code, titleId, null, listId, null, null, null, mode);
	}

	public static SelectListDialogFragment newInstance(Integer code, Integer titleId, Integer listId, boolean[] selected) {
		return newInstance(code, titleId, null, listId, null, null, selected, MODE_MULTIPLE);
	}

	public static SelectListDialogFragment newInstance(Integer code, Integer titleId, CharSequence[] list) {
		return newInstance(code, titleId, null, null, list, null, null, MODE_TRADITIONAL);
	}

	/**
	 * Only non-null values are stored, so onCreateDialog uses containsKey to tell an absent value
	 * from zero; mode alone is always written, defaulting to traditional.
	 */
	private static SelectListDialogFragment newInstance(Integer code, Integer titleId, CharSequence title, Integer listId, CharSequence[] list, Integer selected, boolean[] selectedItems, Integer mode) {
		SelectListDialogFragment fragment = new SelectListDialogFragment();
		Bundle args = new Bundle();
		if (code != null) args.putInt("code", code);
		if (titleId != null) args.putInt("title", titleId);
		if (title != null) args.putCharSequence("titleStr", title);
		if (listId != null) args.putInt("listId", listId);
		if (list != null) args.putCharSequenceArray("items", list);
		if (selected != null) args.putInt("selectedItem", selected);
		if (selectedItems != null) args.putBooleanArray("selectedItems", selectedItems);
		args.putInt("mode", (mode != null) ? mode : MODE_TRADITIONAL);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Set this before the dialog starts, since onStart applies it. Example: with min 1 and max 3,
	 * OK is disabled at zero checked rows and again at four.
	 */
	public void setMinSelected(int min) {
		this.minimumSelected = min;
	}

	public void setMaxSelected(int max) {
		this.maximumSelected = max;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		Bundle args = getArguments();

		// A missing "code" reads as 0 from Bundle.getInt.
		final int code = args.getInt("code");
		final int mode = args.getInt("mode");

		Integer title = null;
		Integer listId = null;
		Integer selectedItem = null;
		if (args.containsKey("title")) title = args.getInt("title");
		CharSequence titleStr = args.getCharSequence("titleStr");
		if (args.containsKey("listId")) listId = args.getInt("listId");
		if (args.containsKey("selectedItem")) selectedItem = args.getInt("selectedItem");
		CharSequence[] list = args.getCharSequenceArray("items");

		boolean[] selectedItems = args.getBooleanArray("selectedItems");


		// When both a string title and a resource title exist, the resource one is set last and
		// wins.
		if (titleStr != null) builder.setTitle(titleStr);
		if (title != null) builder.setTitle(title);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			// Traditional mode: whichButton is the tapped row index, reported at once as the
			// selection.
			public void onClick(DialogInterface dialog, int whichButton) {
				Activity parentActivity = getActivity();
				if (parentActivity instanceof SelectListDialogFragment.OnSelectedListener) {
					((SelectListDialogFragment.OnSelectedListener)parentActivity).onItemSelected(code, whichButton);
				}
			}
		};

		DialogInterface.OnClickListener onSingleClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only records the choice; nothing is reported until OK is pressed.
				SelectListDialogFragment.this.selectedItem = whichButton;
			}
		};

		DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
				// The new state is stored before counting so the enable check sees this toggle.
				SelectListDialogFragment.this.selectedItems.put(whichButton, isChecked);

				int selected = Util.countTrue(SelectListDialogFragment.this.selectedItems);
				SelectListDialogFragment.this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(selected >= minimumSelected && selected <= maximumSelected);
			}
		};

		DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Activity parentActivity = getActivity();
				if (parentActivity instanceof SelectListDialogFragment.OnSelectedListener) {
					// Any mode except single reports the whole map, even an empty one.
					if (mode == MODE_SINGLE) {
						((SelectListDialogFragment.OnSelectedListener)parentActivity).onItemSelected(code, SelectListDialogFragment.this.selectedItem);
					}
					else {
						((SelectListDialogFragment.OnSelectedListener)parentActivity).onItemsSelected(code, SelectListDialogFragment.this.selectedItems);
					}
				}
			}
		};

		DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Activity parentActivity = getActivity();
				if (parentActivity instanceof SelectListDialogFragment.OnSelectedListener) {
					((SelectListDialogFragment.OnSelectedListener)parentActivity).onNoItemSelected(code);
				}
			}
		};


		switch (mode) {
		case MODE_SINGLE:
			// With no "selectedItem" argument no row starts checked (-1).
			if (selectedItem == null) selectedItem = -1;
			if (list != null) builder.setSingleChoiceItems(list, selectedItem, onSingleClickListener);
			else builder.setSingleChoiceItems(listId, selectedItem, onSingleClickListener);
			builder.setPositiveButton(android.R.string.ok, positiveClickListener);
			builder.setNegativeButton(android.R.string.cancel, negativeClickListener);
			break;
		case MODE_MULTIPLE:
			// Seeding the field from the preset array makes preset checks count toward the limits
			// and appear in the reported map even if never toggled.
			if (selectedItems != null) {
				for (int i=0; i<selectedItems.length; i++) {
					this.selectedItems.put(i, selectedItems[i]);
				}
			}

			// A null selectedItems array here means no row starts checked.
			if (list != null) builder.setMultiChoiceItems(list, selectedItems, onMultiChoiceClickListener);
			else builder.setMultiChoiceItems(listId, selectedItems,  onMultiChoiceClickListener);
			builder.setPositiveButton(android.R.string.ok, positiveClickListener);
			builder.setNegativeButton(android.R.string.cancel, negativeClickListener);

            break;
		default:
			// No OK or Cancel buttons are added in this mode.
			if (list != null) builder.setItems(list, onClickListener);
			else builder.setItems(listId, onClickListener);
			break;
		}
		dialog = builder.create();

		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		// In traditional mode the shown dialog still has a positive button, hidden, so this is safe.
		int selected = Util.countTrue(selectedItems);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(selected >= minimumSelected && selected <= maximumSelected);
	}
}
