/*
 * Base for the dialog fragments, adding a show that tags the fragment with its class's canonical
 * name.
 */
package com.garralia.components.dialogs;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;

@SuppressLint("ValidFragment")
class MyDialogFragment extends DialogFragment {

	public void show(FragmentManager manager) {
		super.show(manager, getClass().getCanonicalName());
	}

}
