/*
 * Runs Robolectric checks on the dialog components: the date and time fields and their picker
 * dialogs, min and max clamping, title patterns, and the message, confirm, input, select-list and
 * progress dialogs. Host implements every listener interface and records each callback as one
 * string, so a check can compare the whole sequence of results at the end. The show helpers commit
 * a fragment, idle the main looper so the transaction runs and the dialog exists, then fetch that
 * dialog by tag. click does the same idling after pressing a button.
 */
package com.garralia.components.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.garralia.components.GarraliaDatePicker;
import com.garralia.components.GarraliaTimePicker;
import com.garralia.cooplist.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

	/** An activity that uses the library's dialogs and records what they hand it. */
	public static class Host extends Activity implements MessageDialogFragment.OnMessageDismissListener,
			ConfirmDialogFragment.OnConfirmResultListener, InputDialogFragment.OnInputListener, SelectListDialogFragment.OnSelectedListener {
		/**
		 * Each callback appends "<event> <code> ...", and a null code prints as "null".
		 */
		final List<String> results = new ArrayList<>();

		public void onDismiss(Integer code) { results.add("dismiss " + code); }
		public void onConfirmed(Integer code) { results.add("confirmed " + code); }
		public void onRejected(Integer code) { results.add("rejected " + code); }
		public void onInput(Integer code, String text) { results.add("input " + code + " " + text); }
		public void onNoInput(Integer code) { results.add("no input " + code); }
		public void onItemSelected(Integer code, int selectedItem) { results.add("selected " + code + " " + selectedItem); }
		public void onItemsSelected(Integer code, SparseBooleanArray selected) { results.add("selected " + code + " " + selected); }
		public void onNoItemSelected(Integer code) { results.add("none " + code); }
	}

	private Host host;

	@Before
	public void setUp() {
		// setup drives the activity through create, start and resume, so fragments can be shown on
		// it.
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	private <T extends android.app.Dialog> T show(DialogFragment fragment, String tag) {
		fragment.show(host.getFragmentManager(), tag);
		// Showing only schedules the transaction; idling runs it, so findFragmentByTag and
		// getDialog are not null below.
		shadowOf(Looper.getMainLooper()).idle();
		@SuppressWarnings("unchecked")
		T dialog = (T) ((DialogFragment) host.getFragmentManager().findFragmentByTag(tag)).getDialog();
		return dialog;
	}

	private <T extends android.app.Dialog> T show(MyDialogFragment fragment) {
		// Uses the fragment's canonical class name as its tag.
		return show(fragment, fragment.getClass().getCanonicalName());
	}

	private void click(AlertDialog dialog, int button) {
		// Idling lets any work posted by the click run before results are checked.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dateFieldPicksADateWithinItsBoundsAndShowsItInItsPattern() {
		GarraliaDatePicker field = new GarraliaDatePicker(host);
		// A new field shows the R.string.date hint, and its default pattern prints 9 March 2026 as
		// "2026-03-09".
		assertEquals(host.getString(R.string.date), field.getHint().toString());
		field.setDate(new LocalDate(2026, 3, 9));
		assertEquals("2026-03-09", field.getText().toString());

		field.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The date field shows its dialog under the tag "DatePickerDialogFragment".
		DialogFragment fragment = (DialogFragment) host.getFragmentManager().findFragmentByTag("DatePickerDialogFragment");
		// The open dialog's arguments can be saved with the activity's state.
		Parcel.obtain().writeBundle(fragment.getArguments());
		MyDatePickerDialog dialog = (MyDatePickerDialog) fragment.getDialog();
		// The picker's months are 0-based, so 2 is March.
		assertEquals(2, dialog.getDatePicker().getMonth());
		// Month 11 is December, so OK sets the field to 24 December 2026.
		dialog.updateDate(2026, 11, 24);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(new LocalDate(2026, 12, 24), field.getDate());
		assertEquals("2026-12-24", field.getText().toString());

		// Another pattern shows the next date in it.
		field.setPattern("dd/MM/yyyy");
		field.setDate(new LocalDate(2027, 1, 2));
		assertEquals("02/01/2027", field.getText().toString());
		// A null date empties the text.
		field.setDate(null);
		assertEquals("", field.getText().toString());
	}

	@Test
	public void datePickerDialogHoldsItsMinAndMaxAndTitlesItselfByItsPattern() {
		// The initial date, 15 January, lies before the minimum of 1 February, so the picker opens
		// at month 1, day 1.
		DatePickerDialogFragment fragment = DatePickerDialogFragment.newInstance(date -> { }, new LocalDate(2026, 1, 15));
		fragment.setMinDate(new LocalDate(2026, 2, 1).toDateTimeAtStartOfDay());
		fragment.setMaxDate(new LocalDate(2026, 6, 30).toDateTimeAtStartOfDay());
		DatePicker picker = this.<MyDatePickerDialog>show(fragment).getDatePicker();
		assertEquals(1, picker.getMonth());
		assertEquals(1, picker.getDayOfMonth());
		// 1 December is past the 30 June maximum, so the month comes back as 5, June.
		picker.updateDate(2026, 11, 1);
		assertEquals(5, picker.getMonth());

		// Built directly with a null listener; setTitlePattern titles it at once from the picker's
		// current date, month 2, which is March.
		MyDatePickerDialog dialog = new MyDatePickerDialog(host, null, 2026, 2, 9);
		dialog.setTitlePattern("yyyy/MM/dd");
		assertEquals("2026/03/09", shadowOf(dialog).getTitle().toString());
		// Month 3 is April, so the title becomes "2026/04/01".
		dialog.onDateChanged(dialog.getDatePicker(), 2026, 3, 1);
		assertEquals("2026/04/01", shadowOf(dialog).getTitle().toString());

		// The day is hidden even where the locale puts the month first.
		fragment = DatePickerDialogFragment.newInstance(date -> { }, new LocalDate(2026, 1, 15));
		fragment.setFlags(DatePickerDialogFragment.FLAG_HIDE_DAY);
		// Shown under its own tag, "day hidden".
		picker = this.<MyDatePickerDialog>show(fragment, "day hidden").getDatePicker();
		assertEquals(View.GONE, picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).getVisibility());
		assertEquals(View.VISIBLE, picker.findViewById(Resources.getSystem().getIdentifier("month", "id", "android")).getVisibility());
	}

	@Test
	public void timeFieldShowsHoursAndMinutesAndTheDialogClampsToItsBounds() {
		GarraliaTimePicker field = new GarraliaTimePicker(host);
		// Hours and minutes are zero-padded: 9:05 shows as "09:05".
		field.setTime(new LocalTime(9, 5));
		assertEquals("09:05", field.getText().toString());
		field.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The time field's dialog is found under the same "DatePickerDialogFragment" tag as the
		// date field's.
		DialogFragment timeFragment = (DialogFragment) host.getFragmentManager().findFragmentByTag("DatePickerDialogFragment");
		Parcel.obtain().writeBundle(timeFragment.getArguments());
		MyTimePickerDialog dialog = (MyTimePickerDialog) timeFragment.getDialog();
		dialog.updateTime(14, 30);
		// The picked time stays as picked in a zone whose offset is not whole hours.
		DateTimeZone zone = DateTimeZone.getDefault();
		// Asia/Kolkata is 5 hours 30 minutes ahead of UTC. The finally block restores the previous
		// default zone even if the click throws.
		DateTimeZone.setDefault(DateTimeZone.forID("Asia/Kolkata"));
		try {
			click(dialog, AlertDialog.BUTTON_POSITIVE);
		} finally {
			DateTimeZone.setDefault(zone);
		}
		assertEquals("14:30", field.getText().toString());

		// The null listener and the 12:00 start lie within 8:15 to 17:45.
		TimePickerDialogFragment fragment = TimePickerDialogFragment.newInstance(null, new LocalTime(12, 0));
		fragment.setMin(new LocalTime(8, 15));
		fragment.setMax(new LocalTime(17, 45));
		dialog = show(fragment);
		TimePicker picker = new TimePicker(host);
		picker.setHour(12);
		picker.setMinute(0);
		// Registering the dialog as the listener of a separate TimePicker lets each setHour or
		// setMinute call go through the dialog's clamping.
		picker.setOnTimeChangedListener(dialog);
		// 7:00 is below the minimum, so the time becomes 8:15.
		picker.setHour(7);
		assertEquals(8, picker.getHour());
		assertEquals(15, picker.getMinute());
		picker.setHour(8);
		// 8:00 is still below 8:15, so the minute is raised back to 15.
		picker.setMinute(0);
		assertEquals(15, picker.getMinute());
		// 18:00 is past the maximum, so the time becomes 17:45, and 17:50 later falls back to 45
		// the same way.
		picker.setHour(18);
		assertEquals(17, picker.getHour());
		assertEquals(45, picker.getMinute());
		picker.setMinute(50);
		assertEquals(45, picker.getMinute());
	}

	@Test
	public void messageConfirmAndInputDialogsHandTheirResultAndCode() {
		AlertDialog message = show(MessageDialogFragment.newInstance(3, R.string.date));
		assertEquals(host.getString(R.string.date), shadowOf(message).getMessage().toString());
		// The neutral button reports "dismiss 3".
		click(message, AlertDialog.BUTTON_NEUTRAL);

		// Confirm dialogs take either a string or a resource; positive reports confirmed and
		// negative reports rejected, each with its code.
		click(show(ConfirmDialogFragment.newInstance(4, "Sure?")), AlertDialog.BUTTON_POSITIVE);
		click(show(ConfirmDialogFragment.newInstance(5, R.string.time)), AlertDialog.BUTTON_NEGATIVE);

		InputDialogFragment input = InputDialogFragment.newInstance(6, R.string.date);
		// Text set before showing fills the field as given; OK hands it on trimmed, as "hello".
		input.setText("  hello ");
		AlertDialog dialog = show(input);
		assertEquals("  hello ", ((EditText) shadowOf(dialog).getView()).getText().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		input = InputDialogFragment.newInstance(null, "Name");
		dialog = show(input);
		((EditText) shadowOf(dialog).getView()).setText("   ");
		click(dialog, AlertDialog.BUTTON_POSITIVE);

		// The results appear in the order the buttons were pressed.
		assertEquals(List.of("dismiss 3", "confirmed 4", "rejected 5", "input 6 hello", "no input null"), host.results);
	}

	@Test
	public void selectListDialogPicksOneOrSeveralItems() {
		// The array resource has four entries; in single mode, picking item 2 and pressing OK
		// reports 2.
		AlertDialog single = show(SelectListDialogFragment.newInstance(7, R.string.date, R.array.permissions, SelectListDialogFragment.MODE_SINGLE));
		assertEquals(4, single.getListView().getCount());
		shadowOf(single).clickOnItem(2);
		click(single, AlertDialog.BUTTON_POSITIVE);

		// The first item starts selected, and the limit is 2. Clicking item 1 makes two selections
		// and keeps OK enabled; item 3 makes three and disables it; clicking item 3 again goes
		// back to two.
		SelectListDialogFragment fragment = SelectListDialogFragment.newInstance(8, R.string.date, R.array.permissions, new boolean[] { true, false, false, false });
		fragment.setMaxSelected(2);
		AlertDialog multiple = show(fragment);
		shadowOf(multiple).clickOnItem(1);
		assertTrue(multiple.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		shadowOf(multiple).clickOnItem(3);
		assertFalse(multiple.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		shadowOf(multiple).clickOnItem(3);
		click(multiple, AlertDialog.BUTTON_POSITIVE);

		// In this overload, a click alone reports the choice, "selected 9 1", with no OK press.
		AlertDialog plain = show(SelectListDialogFragment.newInstance(9, R.string.date, new CharSequence[] { "a", "b" }));
		shadowOf(plain).clickOnItem(1);

		// The multiple-choice result prints every position with its state.
		assertEquals(List.of("selected 7 2", "selected 8 {0=true, 1=true, 2=false, 3=false}", "selected 9 1"), host.results);
	}

	@Test
	public void progressDialogShowsItsDefaultOrGivenMessage() {
		// Without a message id, the dialog shows R.string.progress_message and is indeterminate.
		ProgressDialog dialog = show(ProgressDialogFragment.newInstance(null));
		assertEquals(host.getString(R.string.progress_message), shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.isIndeterminate());
		// Shown under its own tag, "login".
		dialog = show(ProgressDialogFragment.newInstance(1, R.string.progress_login_message), "login");
		assertEquals(host.getString(R.string.progress_login_message), shadowOf(dialog).getMessage().toString());
	}
}
