package com.garralia.components.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * Date dialog that, once given a title pattern, titles itself with the picked date in that
 * Joda-Time pattern and keeps the title in step as the date changes.
 */
class MyDatePickerDialog extends DatePickerDialog {

	/**
	 * Null until setTitlePattern is called; while null, the dialog keeps whatever title
	 * DatePickerDialog gives it.
	 */
	private String titlePattern;

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

	public void setTitlePattern(String pattern) {
		titlePattern = pattern;
		// Titles the dialog at once from the picker's current date, so the title is right before
		// any change.
		DatePicker picker = getDatePicker();
		updateTitle(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
		super.onDateChanged(view, year, month, dayOfMonth);
		updateTitle(year, month, dayOfMonth);
	}

	private void updateTitle(int year, int month, int dayOfMonth) {
		// DatePicker months are 0-based, Joda's are 1-based.
		if (titlePattern != null)
			setTitle(DateTimeFormat.forPattern(titlePattern).print(new LocalDate(year, month + 1, dayOfMonth)));
	}
}
