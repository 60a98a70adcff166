/*
 * Save button handler: checks the model text, then creates or updates the dialog's car and starts
 * the save through the dialog's TaskRunner.
 */
package de.daldazo.mobile.mfa.common;

import android.view.View;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.model.Car;
import de.daldazo.mobile.mfa.service.UserService;

class NewCarSaveListener implements View.OnClickListener {
    final NewCarDialog dialog;
    final boolean standardCar;

    NewCarSaveListener(NewCarDialog dialog, boolean standardCar) {
        this.dialog = dialog;
        this.standardCar = standardCar;
    }

    @Override
    public void onClick(View v) {
        String model = dialog.getModel();

        // An empty model shows an error on the input, leaves the dialog open and saves nothing.
        if (model == null || model.length() == 0) {
            dialog.modelInput.setError(dialog.getContext().getResources()
                    .getString(R.string.error_mandatory_field));
        } else {
            if (dialog.car == null) {
                // standardCar is the dialog's edit permission. When it is false, the car is never
                // default, whatever the spinner shows. With permission granted and "Y" selected,
                // it becomes default.
                dialog.car = new Car(UserService.getUserId(), model, dialog.getSeats(), standardCar ? dialog.isStandardCar() : false);
            } else {
                dialog.car.setDescription(model);
                dialog.car.setFreeSeats(dialog.getSeats());

                if (!standardCar) {
                    dialog.car.setDefault(false);
                } else {
                    dialog.car.setDefault(dialog.isStandardCar());
                }
            }

            // Speichervorgang starten
            dialog.taskRunner.execute(dialog, dialog.car);

            // Dialog schließen
            dialog.dismiss();
        }
    }
}
