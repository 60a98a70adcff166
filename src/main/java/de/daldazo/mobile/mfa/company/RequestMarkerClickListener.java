/*
 * Hides the activity's next button and hands the marker to onMarkerClicked; returning true stops
 * the map's default marker handling.
 */
package de.daldazo.mobile.mfa.company;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class RequestMarkerClickListener implements GoogleMap.OnMarkerClickListener
{
	final CompanyRequestActivity activity;

	RequestMarkerClickListener(CompanyRequestActivity a)
	{activity = a;}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		activity.nextButton.setVisibility(View.GONE);
		activity.onMarkerClicked(marker);
		return true;
	}
}
