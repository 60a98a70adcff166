package de.daldazo.mobile.mfa.company;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * A tap on the map hides the marker panel and shows the next button. If the interaction layout was
 * showing, it switches back to details mode.
 */
class MapClickListener implements GoogleMap.OnMapClickListener {
    final CompanyRequestActivity activity;

    MapClickListener(CompanyRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapClick(final LatLng latLng) {
        activity.nextButton.setVisibility(View.VISIBLE);
        activity.markerInfo.hide();
        if (!activity.detailsShown) {
            activity.detailsShown = true;
            activity.updateButtons();
        }
    }
}
