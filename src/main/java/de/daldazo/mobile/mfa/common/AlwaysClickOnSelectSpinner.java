/*
 * Spinner whose setSelection override records the last two chosen positions and calls the
 * registered listener directly on every call, even when the position does not change.
 * restorePreviousSelection steps back one position through the parent setSelection, so the custom
 * listener is not called for that step.
 */
package de.daldazo.mobile.mfa.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Spinner that passes every setSelection call to its listener,
 * also when the same item is selected again.
 */
public class AlwaysClickOnSelectSpinner extends Spinner {

    private AdapterView.OnItemSelectedListener listener;

    /**
     * Both start at -1, meaning no position recorded; restorePreviousSelection sets
     * previousPosition back to -1, so only one step back is kept.
     */
    private int previousPosition = -1;
    private int selectedPosition = -1;

    public AlwaysClickOnSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void restorePreviousSelection() {
        super.setSelection(previousPosition);
        selectedPosition = previousPosition;
        previousPosition = -1;
    }

    public void setAlwaysClickOnSelectListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        previousPosition = selectedPosition;
        selectedPosition = position;
        // Called with a null parent and an id of 0, so listeners must not rely on those arguments.
        if (listener != null)
            listener.onItemSelected(null, this, position, 0L);
    }

}
