package de.daldazo.mobile.mfa.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import de.daldazo.mobile.mfa.R;

import java.util.Calendar;

/**
 * Fragment zur Eingabe einer Uhrzeit
 *
 * Die gewählte Uhrzeit wird über eine Handler-Nachricht an den Aufrufer gemeldet.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
	// Empfänger der gewählten Uhrzeit
	private Handler callback;

	/**
	 * Default-Konstruktor für die Wiederherstellung durch das Framework; die Uhrzeit kommt aus den
	 * Argumenten, ein Handler fehlt dann
	 */
	public TimePickerFragment() {
	}

	/**
	 * Constructor für das Fragment
	 *
	 * @param callback Callback zum Informieren des Aufrufers
	 */
	@SuppressLint("ValidFragment")
	public TimePickerFragment(Handler callback) {
		super();

		this.callback = callback;
	}

	private static Bundle buildTimeBundle(int hour, int minute) {
		Bundle timeBundle = new Bundle();

		timeBundle.putInt("hour", hour);
		timeBundle.putInt("minute", minute);

		return timeBundle;
	}

	public static Bundle timeToBundle(CharSequence time) {
		int hour, minute;

		// A null or empty text falls back to the current time.
		if (time == null || time.length() == 0) {
			Calendar c = Calendar.getInstance();

			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		} else {
			// Expects "H:MM", e.g. "07:45" gives 7 and 45. Text without a colon throws
			// ArrayIndexOutOfBoundsException, and "7:45:00" fails on "45:00".
			String[] hourMinute = time.toString().split(":", 2);

			hour = Integer.parseInt(hourMinute[0]);
			minute = Integer.parseInt(hourMinute[1]);
		}

		return buildTimeBundle(hour, minute);
	}

	/**
	 * Needs arguments holding "hour" and "minute", e.g. from timeToBundle. Without arguments,
	 * getArguments() is null.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Default-Wert für die Uhrzeit setzen
		int hour = getArguments().getInt("hour");
		int minute = getArguments().getInt("minute");

		// The themed picker is used only on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return new TimePickerDialog(getActivity(), R.style.datePickerTheme, this, hour, minute, DateFormat.is24HourFormat(getActivity()));
		} else {
			return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		// Handler durch Message über die gewählte Uhrzeit informieren
		Message message = new Message();

		// Uses the same keys that TimeTextHandler reads.
		message.setData(buildTimeBundle(hour, minute));

		if (callback != null)
			callback.sendMessage(message);
	}
}
