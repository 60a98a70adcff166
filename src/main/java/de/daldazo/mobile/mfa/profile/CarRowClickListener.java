/*
 * Opens NewCarDialog preloaded with the tapped row's car, so the profile editor can change an
 * existing car. Each car row gets its own listener holding its Car.
 */
package de.daldazo.mobile.mfa.profile;

import android.view.View;

import de.daldazo.mobile.mfa.common.NewCarDialog;
import de.daldazo.mobile.mfa.model.Car;

class CarRowClickListener implements View.OnClickListener {

	final ProfileEditActivity activity;
	final Car car;

	CarRowClickListener(ProfileEditActivity activity, Car car) {
		this.activity = activity;
		this.car = car;
	}

	@Override
	public void onClick(final View v) {
		new NewCarDialog(activity, activity, car).show();
	}
}
