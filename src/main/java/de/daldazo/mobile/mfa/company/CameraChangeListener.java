/*
 * On the first camera change of the fragment's map, redraws the fragment's stored route if one is
 * set, then unregisters itself so later camera moves trigger no redraw.
 */
package de.daldazo.mobile.mfa.company;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import de.daldazo.mobile.mfa.map.RouteMapUtils;

class CameraChangeListener implements GoogleMap.OnCameraChangeListener {

	final CompanyMapFragment fragment;
	
	CameraChangeListener(CompanyMapFragment f) {
		fragment = f;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		if(fragment.route!=null)
			RouteMapUtils.drawRoute(fragment.getActivity(), fragment.googleMap, fragment.route, null);
		fragment.googleMap.setOnCameraChangeListener(null);
	}
}
