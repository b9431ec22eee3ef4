/*
 * Shows an AlertDialog with one text field for a list's name, built from arguments that
 * newInstance stores in the fragment's Bundle. onCreateDialog reads those arguments back and fills
 * the field from the given list or a new CoopList. On OK it trims the text into the list and hands
 * the list and the request code to the hosting activity, if that activity implements
 * OnListInputListener.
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
import com.garralia.cooplist.model.CoopList;

public class ListDialogFragment extends DialogFragment {

	/**
	 * Implemented by the hosting activity; code is the value given to newInstance, or 0 when none
	 * was given, since it travels in the Bundle as an int.
	 */
	public interface OnListInputListener {
		public void onListInput(Integer code, CoopList list);
	}
	
	private int code;
	
	public static ListDialogFragment newInstance(Integer code, int title, CoopList list) {
        return newInstance(code, title, null, list);
	}

	public static ListDialogFragment newInstance(Integer code, String title, CoopList list) {
        return newInstance(code, null, title, list);
	}

	/**
	 * Null arguments are left out of the Bundle, so onCreateDialog tells them apart by a missing
	 * key or a default value.
	 */
	private static ListDialogFragment newInstance(Integer code, Integer title, String titleString, CoopList list) {
		ListDialogFragment fragment = new ListDialogFragment();
	    final Bundle args = new Bundle();
	    if (code != null)			args.putInt("code", code);
	    if (title != null)			args.putInt("title", title);
	    if (titleString != null)	args.putString("titleString", titleString);
	    if (list != null)			args.putSerializable("list", list);
		fragment.setArguments(args);
		return fragment;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args.containsKey("code"))	this.code = args.getInt("code");
        // getInt gives 0 for a missing key, so a resource title of 0 means none and the string
        // title is used instead; a resource title wins when both are set.
        int title = args.getInt("title"); 
        String titleString = args.getString("titleString");
        // A dialog created without a list makes a new one, as the new list menu does.
        final CoopList list = args.containsKey("list") ? (CoopList)args.getSerializable("list") : new CoopList();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        if (title != 0) {
        	builder.setTitle(title);
        } else if (titleString != null) {
        	builder.setTitle(titleString);
        }
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_list_input, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_list_input_name_txt);
        editText.setText(list.getName());
        builder.setView(view);
        
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				list.setName(editText.getText().toString().trim());
				// When the activity doesn't implement the listener, the trimmed name is still set
				// on the list but reported to no one.
				if (getActivity() instanceof OnListInputListener)	{
					((OnListInputListener) getActivity()).onListInput(code, list);
				}
			}
        	
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling goes through onCancel, which only calls the superclass, so no
				// listener hears of it.
				getDialog().cancel();
			}
		});
        
        return builder.create();
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
    	super.onCancel(dialog);
    }
    
    public void show(FragmentManager manager) {
    	// Uses the class's canonical name as the fragment tag.
    	super.show(manager, this.getClass().getCanonicalName());
    }
}
