/*
 * Base EditText for the date and time fields: it keeps the field from taking focus and holds the
 * format pattern that subclasses print their value with.
 */
package com.garralia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

class MyDatetimePicker extends EditText {
	protected String pattern;

	public MyDatetimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyDatetimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyDatetimePicker(Context context) {
		super(context);
	}

	/**
	 * Subclasses call this from each constructor and then set pattern; with focus off, taps reach
	 * their click listener instead of starting text entry.
	 */
	protected void setup(Context context) {
		setFocusableInTouchMode(false);
		setFocusable(false);
		setMaxLines(1);
	}
	public void setPattern(String p) {
		pattern = p;
	}
}
