/*
 * A tap on empty map area asks the fragment to show the set-driver button again, subject to its
 * own checks, and hides the stop info panel.
 */
package de.daldazo.mobile.mfa.company;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class CompanyMapClickListener implements GoogleMap.OnMapClickListener {

	final CompanyMapFragment fragment;
	
	CompanyMapClickListener(CompanyMapFragment f) {
		fragment = f;
	}

	@Override
	public void onMapClick(LatLng point) {
		fragment.setDriverButtonVisible(true);
		fragment.markerInfoView.hide();
	}
}
