/*
 * Deletes a car from the profile editor by recording the pending action and handing the car's id
 * to the activity's background data store.
 */
package de.daldazo.mobile.mfa.profile;

import android.view.View;

import de.daldazo.mobile.mfa.model.Car;

class DeleteCarClickListener implements View.OnClickListener {

    final ProfileEditActivity activity;
    final Car car;

    DeleteCarClickListener(ProfileEditActivity activity, Car car) {
        this.activity = activity;
        this.car = car;
    }

    @Override
    public void onClick(final View v) {

        // This must be set before execute, because evaluate and deliver in ProfileEditActivity
        // branch on pendingAction: evaluate calls deleteCar, then deliver rebuilds the car list.
        activity.pendingAction = ProfileAction.DELETE_CAR;
        activity.dataStore.execute(activity, car.getId());
    }
}
