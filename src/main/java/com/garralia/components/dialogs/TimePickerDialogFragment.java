/*
 * Wraps MyTimePickerDialog in a dialog fragment that reports the picked time as a Joda LocalTime
 * to a Serializable listener carried in the arguments. newInstance stores the start time and
 * listener, setMin and setMax add optional bounds to the same Bundle, and onCreateDialog reads
 * them back to build a 24-hour picker.
 */
package com.garralia.components.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import java.io.Serializable;

import org.joda.time.LocalTime;

public class TimePickerDialogFragment extends MyDialogFragment  {
	public interface OnTimeSetListener extends Serializable {public void onTimeSet(LocalTime time);}


	/**
	 * currentTime must not be null, since onCreateDialog reads its hour and minute without a
	 * check.
	 */
	public static TimePickerDialogFragment newInstance(OnTimeSetListener listener, LocalTime currentTime) {
		TimePickerDialogFragment fragment = new TimePickerDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("time", currentTime);
		args.putSerializable("listener", listener);
		args.putInt("minHour", -1);
		args.putInt("minMinute", -1);
		args.putInt("maxHour", -1);
		args.putInt("maxMinute", -1);

		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * Writes into the arguments Bundle, so it must come after newInstance and before
	 * onCreateDialog to take effect.
	 */
	public void setMin(LocalTime min) {
		Bundle args = getArguments();
		args.putSerializable("min", min);
	}


	public void setMax(LocalTime max) {
		Bundle args = getArguments();
		args.putSerializable("max", max);
	}

	@Override public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}


	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();

		LocalTime time = (LocalTime) args.getSerializable("time");
		LocalTime min = (LocalTime) args.getSerializable("min");
		LocalTime max = (LocalTime) args.getSerializable("max");

		final OnTimeSetListener listener = (OnTimeSetListener) args.getSerializable("listener");


		MyTimePickerDialog timePickerDialog = new MyTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {
				if (listener != null) {
					// The reported time carries only hour and minute, with seconds at zero.
					listener.onTimeSet(new LocalTime(hourOfDay, minute));
				}
			}
		}, time.getHourOfDay(), time.getMinuteOfHour(), true);

		if (min != null) {
			timePickerDialog.setMin(min);
		}
		if (max != null) {
			timePickerDialog.setMax(max);
		}

		return timePickerDialog;
	}
}
