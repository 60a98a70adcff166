package de.daldazo.mobile.mfa.common;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;

/**
 * Highlights an ImageView and an optional TextView when they represent the currently selected value
 */
public class SelectionHighlighter {
    /**
     * Must be non-null because equals is called on it. A null currentValue simply means not
     * selected.
     */
    private final String value;
    private final ImageView imageView;
    private final TextView textView;
    private final int unselectedIcon;
    private final int selectedIcon;

    /**
     *
     * @param value         unique identifier for this selectable object
     */
    public SelectionHighlighter(String value, ImageView imageView, TextView textView, int selectedIcon, int unselectedIcon) {
        this.value = value;
        this.imageView = imageView;
        this.textView = textView;
        // The constructor takes selectedIcon before unselectedIcon, so swapped arguments invert
        // the highlight.
        this.unselectedIcon = unselectedIcon;
        this.selectedIcon = selectedIcon;
    }

    /**
     * Updates the View whether it represents the selected value
     * @param currentValue          currently selected value
     */
    public void updateSelection(String currentValue, Context context) {
        boolean selected = value.equals(currentValue);
        imageView.setImageResource(selected ? selectedIcon : unselectedIcon);
        // textView is optional. When present it is white if selected, petrol otherwise.
        if (textView != null) {
            textView.setTextColor(context.getResources().getColor(selected ? R.color.vwag_white : R.color.vwag_petrol_60));
        }
    }
}
