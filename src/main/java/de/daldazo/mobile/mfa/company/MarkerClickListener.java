/*
 * Shows the clicked stop's info panel in the fragment and hides the set-driver button while the
 * panel is up.
 */
package de.daldazo.mobile.mfa.company;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class MarkerClickListener implements GoogleMap.OnMarkerClickListener
{

	final CompanyMapFragment fragment;
	
	MarkerClickListener(CompanyMapFragment f) {
		fragment = f;
	}
	   @Override
       public boolean onMarkerClick(Marker marker) {
		   fragment.showMarkerInfo(marker);
		   if(fragment.setDriverButton!=null)
			   fragment.setDriverButton.setVisibility(View.GONE);
           // Returning true consumes the click, so the map's default marker handling does not run.
           return true;
       }
}
