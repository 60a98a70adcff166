/*
 * Reads and writes CompanyRequestActivity's companyMode, map, route and routeOverlay fields. The
 * pending search from CarpoolService is stored as the activity's route, so later code uses the
 * same route that was drawn.
 */
package de.daldazo.mobile.mfa.company;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import de.daldazo.mobile.mfa.map.RouteMapUtils;
import de.daldazo.mobile.mfa.service.CarpoolService;

/**
 * One-shot listener: in company mode it draws the cached route and keeps the returned overlay for
 * later replacement. It then unregisters in every mode.
 */
class RequestCameraChangeListener implements GoogleMap.OnCameraChangeListener
{
	final CompanyRequestActivity activity;

	RequestCameraChangeListener(CompanyRequestActivity a)
	{activity = a;}

	@Override
	public void onCameraChange(CameraPosition position)
	{
		if(activity.companyMode){
			activity.route = CarpoolService.getPendingSearch();
			activity.routeOverlay = RouteMapUtils.drawRoute(activity, activity.map ,activity.route,
							activity.routeOverlay);
		}
		// After this no pan or zoom redraws the route.
		activity.map.setOnCameraChangeListener(null);
	}
}
