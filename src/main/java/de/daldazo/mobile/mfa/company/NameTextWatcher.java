/*
 * Copies the edit field's whole text into the team_name view after every change. The view is
 * looked up again on each call, so the watcher keeps no reference to it between edits.
 */
package de.daldazo.mobile.mfa.company;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;

/**
 * Shows the carpool name in the header while it is typed, so the header matches the name that
 * save will store.
 */
class NameTextWatcher implements TextWatcher
{
	final CompanyFrequencyActivity activity;

	NameTextWatcher(CompanyFrequencyActivity a)
	{activity = a;}

	/**
	 * Only afterTextChanged does anything; the other two callbacks are left empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{}

	@Override
	public void afterTextChanged(Editable s)
	{((TextView) activity.findViewById(R.id.team_name)).setText(s.toString());}
}
