/*
 * Sets a time view from the hour and minute in a message's data bundle.
 */
package de.daldazo.mobile.mfa.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Handler für das Setzen der Zeit in ein TextView
 */
public class TimeTextHandler extends Handler {
	private final MfaTextView timeView;

	public TimeTextHandler(MfaTextView timeView) {
		this.timeView = timeView;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle timeBundle = msg.getData();
		int hour = timeBundle.getInt("hour");
		int minute = timeBundle.getInt("minute");

		// For example, hour 7 and minute 5 give "07:05". Missing keys read as 0 and give "00:00".
		timeView.setText(String.format("%02d:%02d", hour, minute));
	}
}
