/*
 * Compound view that inflates its own layout into this LinearLayout and exposes the Spinner found
 * there. Items come either from a string array resource or from a list; both paths build an
 * ArrayAdapter with the same closed-item and dropdown-row layouts and replace the spinner's
 * adapter.
 */
package de.daldazo.mobile.mfa.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import de.daldazo.mobile.mfa.R;

import java.util.List;

public class MfaSpinner extends LinearLayout {
	private final Spinner spinner;

	public MfaSpinner(final Context context) {
		this(context, null);
	}

	public MfaSpinner(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MfaSpinner(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mfa_spinner, this, true);
		// The inflated layout must contain this id; getSpinner returns the view found here.
		spinner = (Spinner)findViewById(R.id.mfa_spinner_content);
	}

	public void setItemsFromResource(final int itemRes) {
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
				itemRes,
				R.layout.mfa_spinner_result_small_text);
		adapter.setDropDownViewResource(R.layout.mfa_spinner_row);
		getSpinner().setAdapter(adapter);
	}

	/**
	 * Raw List: items that are not CharSequence are shown through their toString, as ArrayAdapter
	 * does by default.
	 */
	public void setItems(final List items) {
		final ArrayAdapter adapter = new ArrayAdapter(getContext(),
				R.layout.mfa_spinner_result_small_text, items);
		adapter.setDropDownViewResource(R.layout.mfa_spinner_row);
		getSpinner().setAdapter(adapter);
	}

	public Spinner getSpinner() {
		return spinner;
	}
}
