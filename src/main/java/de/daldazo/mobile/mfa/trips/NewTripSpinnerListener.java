/*
 * Spinner selection handler for the new-trip screen: choosing the adapter's final entry opens a
 * NewCarDialog tied to the activity and then calls restorePreviousSelection on the activity's
 * spinner. Any other choice is left to the spinner, and clearing the selection does nothing.
 */
package de.daldazo.mobile.mfa.trips;

import android.view.View;
import android.widget.AdapterView;

import de.daldazo.mobile.mfa.common.NewCarDialog;

public class NewTripSpinnerListener implements AdapterView.OnItemSelectedListener {
    final NewTripActivity activity;

    public NewTripSpinnerListener(NewTripActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long row) {
        // the last entry opens the dialog instead of being a selectable value
        if (pos == activity.carAdapter.getCount() - 1) {
            NewCarDialog newCar = new NewCarDialog(activity, activity);
            newCar.show();
            activity.carSpinner.restorePreviousSelection();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
