/*
 * Forwards marker taps on the proposal map to ProposalActivity.onMarkerSelected.
 */
package de.daldazo.mobile.mfa.proposal;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
  final ProposalActivity activity;

  MarkerClickListener(ProposalActivity a) {
    activity = a;
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
    activity.onMarkerSelected(marker);
    // Returning true marks the tap as consumed, so the map does not centre on the marker or open
    // its info window.
    return true;
  }
}
