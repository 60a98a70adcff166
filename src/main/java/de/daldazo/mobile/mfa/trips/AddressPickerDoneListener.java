package de.daldazo.mobile.mfa.trips;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class AddressPickerDoneListener implements View.OnClickListener {
    final MapAddressPicker picker;

    AddressPickerDoneListener(MapAddressPicker mapAddressPicker) {
        picker = mapAddressPicker;
    }

    /**
     * Sends the picked address back as "ADDRESS_CONTENT", echoing the action so the caller
     * knows which field it fills.
     */
    public void onClick(View v) {
        Intent result = picker.getIntent();
        result.setAction(picker.action);
        result.putExtra("ADDRESS_CONTENT", picker.pickedAddress);
        picker.setResult(Activity.RESULT_OK, result);
        picker.finish();
    }
}
