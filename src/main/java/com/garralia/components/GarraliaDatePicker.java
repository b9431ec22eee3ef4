package com.garralia.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garralia.components.dialogs.DatePickerDialogFragment;
import com.garralia.dialogs.R;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * Read-only field that opens a date dialog on tap and shows the chosen LocalDate as text in
 * pattern yyyy-MM-dd.
 */
public class GarraliaDatePicker extends MyDatetimePicker {
	private LocalDate date;
	private OnDateSetListener onDateSetListener;

	public interface OnDateSetListener {
		void onDateSet(LocalDate date);
	}

	public GarraliaDatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public GarraliaDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public GarraliaDatePicker(Context context) {
		super(context);
		setup(context);
	}

	@Override
	protected void setup(final Context context) {
		super.setup(context);
		setHint(R.string.date);
		pattern = "yyyy-MM-dd";
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no date set yet, the dialog opens on today's date.
				LocalDate date = GarraliaDatePicker.this.date;
				if (date == null)
					date = LocalDate.now();
				// The listener is Serializable because the dialog stores it in its arguments
				// Bundle, so it holds this field only transiently.
				DatePickerDialogFragment.newInstance(new DateSetListener(GarraliaDatePicker.this), date).show(((Activity) context).getFragmentManager(), "DatePickerDialogFragment");
			}
		});
		// On first setup the date is still null, so this clears the text.
		setDate(date);
	}

	public LocalDate getDate() {
		return date;
	}

	/**
	 * Null clears the text. The listener is told about every call, including null values and the
	 * dialog's result.
	 */
	public void setDate(LocalDate date) {
		this.date = date;
		if (date != null)
			setText(DateTimeFormat.forPattern(pattern).print(date));
		else
			setText(null);
		if (onDateSetListener != null)
			onDateSetListener.onDateSet(date);
	}

	public void setOnDateSetListener(OnDateSetListener l) {
		onDateSetListener = l;
	}

	/**
	 * Hands the dialog's date to the field. The field is transient, because a view can't be
	 * serialized; after the arguments come back from a Parcel the date has no field to go to.
	 */
	private static class DateSetListener implements DatePickerDialogFragment.OnDateSetListener {
		private static final long serialVersionUID = -5563431279230638631L;
		private final transient GarraliaDatePicker picker;

		DateSetListener(GarraliaDatePicker picker) {
			this.picker = picker;
		}

		@Override
		public void onDateSet(LocalDate date) {
			if (picker != null)
				picker.setDate(date);
		}
	}
}
