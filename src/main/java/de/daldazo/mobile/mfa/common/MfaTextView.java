/*
 * Compound text field that shows a grey hint, taken from the content description, while its text
 * is empty. It tracks that state in showingHint, so getText returns an empty string rather than
 * the hint. setText pads short values with one leading zero and sets the color, then setEnabled
 * recolors by hint state and enabled state.
 */
package de.daldazo.mobile.mfa.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;

public class MfaTextView extends LinearLayout {
	private final TextView textView;
	private boolean showingHint;
	private String hintText;

	public MfaTextView(final Context context) {
		this(context, null);
	}

	public MfaTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mfa_text_view, this, true);
		textView = (TextView)findViewById(R.id.mfa_text_view_content);

		// setText(null) shows the hint from the start; without a content description, hintText
		// stays null and no hint is set.
		if (getContentDescription() != null) {
			hintText = getContentDescription().toString();
			setText(null);
		}
		// keep the text size independent
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
	}

  public String getText() {
    return showingHint ? "" : textView.getText().toString();
  }

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);

		if (!showingHint) {
			textView.setTextColor(enabled ?
					getResources().getColor(R.color.black) :
					getResources().getColor(R.color.vwag_silver));
		} else {
			textView.setTextColor(enabled ?
					getResources().getColor(R.color.vwag_grey) :
					getResources().getColor(R.color.vwag_silver));
		}
	}

  public void setError(final CharSequence error) {
    final int visibility = error == null ? INVISIBLE : VISIBLE;

    findViewById(R.id.error_line).setVisibility(visibility);

    final View errorText = findViewById(R.id.error_text);
    errorText.setVisibility(visibility);
    // The error is kept only as the view's tag; this method does not set its text.
    errorText.setTag(error);
  }

	public void setText(final String text) {
		if (text == null || text.length() == 0) {
			textView.setText(hintText);
			textView.setTextColor(getResources().getColor(R.color.vwag_grey));
			showingHint = true;
		} else {
			String formattedText = text;
			// Only one zero is added: "930" becomes "0930", "1234" becomes "01234", and "12345"
			// stays as it is.
			if (text.length() < 5) {
				formattedText = "0" + text;
			}
			textView.setText(formattedText);
			textView.setTextColor(Color.BLACK);
			showingHint = false;
		}

		// Applied after the color above, so a disabled view turns silver in both hint and text
		// state.
		setEnabled(isEnabled());
    textView.setTypeface(null, Typeface.BOLD);
	}
}
