package com.garralia.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garralia.components.dialogs.TimePickerDialogFragment;
import com.garralia.dialogs.R;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Read-only field that opens a time dialog on tap and shows the chosen LocalTime as text in
 * pattern HH:mm, for example 09:05.
 */
public class GarraliaTimePicker extends MyDatetimePicker {
	private LocalTime time;
	private OnTimeSetListener onTimeSetListener;

	public interface OnTimeSetListener {
		void onTimeSet(LocalTime time);
	}

	public GarraliaTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public GarraliaTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public GarraliaTimePicker(Context context) {
		super(context);
		setup(context);
	}

	@Override
	protected void setup(final Context context) {
		super.setup(context);
		setHint(R.string.time);
		pattern = "HH:mm";
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no time set yet, the dialog opens on the current time.
				LocalTime time = GarraliaTimePicker.this.time;
				if (time == null)
					time = LocalTime.now();
				// The listener is Serializable because the dialog stores it in its arguments
				// Bundle, so it holds this field only transiently.
				TimePickerDialogFragment.newInstance(new TimeSetListener(GarraliaTimePicker.this), time).show(((Activity) context).getFragmentManager(), "DatePickerDialogFragment");
			}
		});
		setTime(time);
	}

	public LocalTime getTime() {
		return time;
	}

	/**
	 * Null clears the text. The listener is told about every call, including null values and the
	 * dialog's result.
	 */
	public void setTime(LocalTime time) {
		this.time = time;
		if (time != null)
			setText(DateTimeFormat.forPattern(pattern).print(time));
		else
			setText(null);
		if (onTimeSetListener != null)
			onTimeSetListener.onTimeSet(time);
	}

	public void setOnTimeSetListener(OnTimeSetListener l) {
		onTimeSetListener = l;
	}

	/**
	 * Hands the dialog's time to the field. The field is transient, because a view can't be
	 * serialized; after the arguments come back from a Parcel the time has no field to go to.
	 */
	private static class TimeSetListener implements TimePickerDialogFragment.OnTimeSetListener {
		private static final long serialVersionUID = -2906809071147656661L;
		private final transient GarraliaTimePicker picker;

		TimeSetListener(GarraliaTimePicker picker) {
			this.picker = picker;
		}

		@Override
		public void onTimeSet(LocalTime time) {
			if (picker != null)
				picker.setTime(time);
		}
	}
}
