/*
 * Handles taps on an empty part of the map in ProposalActivity. It hides the stop info panel and
 * shows the send-request button again, undoing what selecting a marker does.
 */
package de.daldazo.mobile.mfa.proposal;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class MapClickListener implements GoogleMap.OnMapClickListener {
  final ProposalActivity activity;

  MapClickListener(ProposalActivity a) {
    activity = a;
  }

  @Override
  public void onMapClick(LatLng latLng) {
      activity.markerInfoView.hide();
      activity.sendRequestButton.setVisibility(View.VISIBLE);
  }
}
