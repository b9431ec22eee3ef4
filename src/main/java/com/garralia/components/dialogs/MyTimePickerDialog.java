/*
 * Time picker dialog that keeps the chosen time inside optional bounds set by setMin and setMax,
 * correcting the picker whenever its time changes.
 */
package com.garralia.components.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import org.joda.time.LocalTime;

class MyTimePickerDialog extends TimePickerDialog {

	/**
	 * The extreme defaults mean there is no bound until a setter is called.
	 */
	private int minH = Integer.MIN_VALUE,
			minM = Integer.MIN_VALUE,
			maxH = Integer.MAX_VALUE,
			maxM = Integer.MAX_VALUE;

	public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}

	public void setMin(LocalTime t) {
		minH = t.getHourOfDay();
		minM = t.getMinuteOfHour();
	}

	public void setMax(LocalTime t) {
		maxH = t.getHourOfDay();
		maxM = t.getMinuteOfHour();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hour, int minute) {
		super.onTimeChanged(view, hour, minute);
		// With min 08:30, 07:45 jumps to 08:30 and 08:10 to 08:30; the max checks mirror this, and
		// both use the values passed in.
		if (hour < minH) {
			view.setCurrentHour(minH);
			view.setCurrentMinute(minM);
		} else if (hour == minH && minute < minM) {
			view.setCurrentMinute(minM);
		}

		if (hour > maxH) {
			view.setCurrentHour(maxH);
			view.setCurrentMinute(maxM);
		} else if (hour == maxH && minute > maxM) {
			view.setCurrentMinute(maxM);
		}
	}
}
