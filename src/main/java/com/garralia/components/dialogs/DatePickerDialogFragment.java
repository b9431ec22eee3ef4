package com.garralia.components.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Wraps a date dialog. Arguments live in the Bundle, so setMinDate, setMaxDate and setFlags must
 * be called after newInstance and before the dialog is created.
 */
public class DatePickerDialogFragment extends MyDialogFragment {
    public interface OnDateSetListener extends Serializable {
        void onDateSet(LocalDate date);
    }

    /**
     * Ocultar dia, mes o año.
     */
    public static int FLAG_HIDE_DAY = 1, FLAG_HIDE_MONTH = 2, FLAG_HIDE_YEAR = 4;

    /**
     * Creamos una instancia.
     *
     * @param onDateSetListener Listener para tratar los resultados.
     * @param date              Fecha que se muestra en el widget.
     * @return Instancia.
     */
    public static DatePickerDialogFragment newInstance(OnDateSetListener onDateSetListener, LocalDate date) {
        // The date must not be null. The month is stored 1-based, as in Joda.
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("year", date.getYear());
        args.putInt("month", date.getMonthOfYear());
        args.putInt("day", date.getDayOfMonth());
        // The listener is kept in the arguments, so it must be serializable to survive recreation.
        args.putSerializable("listener", onDateSetListener);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asignar restriccion de fecha mínima.
     *
     * @param minDate Fecha mínima.
     */
    public void setMinDate(DateTime minDate) {
        getArguments().putSerializable("minDate", minDate.getMillis());
    }

    /**
     * Asignar restriccion de fecha máxima.
     *
     * @param maxDate Fecha máxima.
     */
    public void setMaxDate(DateTime maxDate) {
        getArguments().putSerializable("maxDate", maxDate.getMillis());
    }

    /**
     * Activar FLAGS.
     *
     * @param flags Las opción que se quiere colocar.
     */
    public void setFlags(int flags) {
        getArguments().putInt("flags", flags);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int year = args.getInt("year");
        // DatePicker months are 0-based, so March, stored as 3, becomes 2.
        int month = args.getInt("month") - 1;
        int day = args.getInt("day");
        Long minDate = (Long) args.getSerializable("minDate");
        Long maxDate = (Long) args.getSerializable("maxDate");
        int flags = args.getInt("flags");
        final OnDateSetListener listener = (OnDateSetListener) args.getSerializable("listener");

        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Converts back to a 1-based month for Joda.
                LocalDate date = new LocalDate(year, month + 1, day);
                listener.onDateSet(date);
            }
        }, year, month, day);

        DatePicker datePicker = datePickerDialog.getDatePicker();

        if (minDate != null) datePicker.setMinDate(minDate);
        if (maxDate != null) datePicker.setMaxDate(maxDate);

        // Walks the picker's internal layouts to hide the day, month or year spinners. Any layout
        // that does not match is caught and only logged, leaving all fields visible.
        try {
            for (int i = 0; i < datePicker.getChildCount(); ++i) {
                LinearLayout l = (LinearLayout) datePicker.getChildAt(i);
                for (int j = 0; j < l.getChildCount(); ++j) {
                    View v = l.getChildAt(j);

                    // The flags are bits: 1 hides the day, 2 the month, 4 the year, and they can
                    // be combined, for example 3 hides day and month. The spinners are found by
                    // their ids, because the locale sets their order.
                    if (v.getClass().equals(LinearLayout.class)) {
                        if ((FLAG_HIDE_DAY & flags) == FLAG_HIDE_DAY) {
                            v.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
                            // With the day hidden, the title shows only the month and year.
                            datePickerDialog.setTitlePattern("MMMM YYYY");
                        }
                        if ((FLAG_HIDE_MONTH & flags) == FLAG_HIDE_MONTH) {
                            v.findViewById(Resources.getSystem().getIdentifier("month", "id", "android")).setVisibility(View.GONE);
                        }
                        if ((FLAG_HIDE_YEAR & flags) == FLAG_HIDE_YEAR) {
                            v.findViewById(Resources.getSystem().getIdentifier("year", "id", "android")).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datePickerDialog;
    }
}
