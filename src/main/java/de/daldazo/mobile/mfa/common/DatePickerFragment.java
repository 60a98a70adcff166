package de.daldazo.mobile.mfa.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import de.daldazo.mobile.mfa.callback.ResultHandler;

/**
 * {@link android.app.DialogFragment} subclass to show a datepicker dialog.
 * The selection is passed to the current context of AppReference, which has to implement ResultHandler.
 *
 */
public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    private Context context;
    private int year;
    private int month;
    private int day;
    private Calendar c;

    /**
     * @return  today's date formatted as dd.MM.yyyy
     */
    public static String getTodayString() {
        // Zero-pads day and month, unlike getFormattedDate. Uses the device's default locale and
        // time zone.
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date());
    }

    /**
     * Returns selected year
     */
    private int getYear() {
        return this.year;
    }

    /**
     * Returns selected month
     */
    private int getMonth() {
        return this.month;
    }

    /**
     * Returns selected day of month
     */
    private int getDay() {
        return this.day;
    }

    /**
     * Gets the user selected date as day.month.year
     */
    public String getFormattedDate() {
        // DatePicker months are zero-based, hence the +1. There is no padding: day 5 with month
        // value 2 gives "5.3." followed by the year.
        return this.getDay() + "." + (this.getMonth() + 1) + "." + this.getYear();
    }

    /**
     * Sets the date that gets pre-selected while opening the datepicker
     * @param d
     */
    public void setDate(Date d) {
        // Only read in onCreateDialog, so call this before the dialog is shown.
        this.c = Calendar.getInstance();
        this.c.setTime(d);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        this.context = AppReference.getAppContext();
        if (this.c == null) {
            this.c = Calendar.getInstance();
        }
        int yyyy = c.get(Calendar.YEAR);
        int mm = c.get(Calendar.MONTH);
        int dd = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, yyyy, mm, dd);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Stored before the callback so the handler can read getFormattedDate.
        this.year = year;
        this.month = month;
        this.day = day;

        ((ResultHandler) context).onResult(null,DatePickerFragment.this);
    }
}
