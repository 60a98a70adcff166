package de.daldazo.mobile.mfa.trips;

import com.google.android.gms.maps.model.LatLng;

class MapClickListener implements com.google.android.gms.maps.GoogleMap.OnMapClickListener {
    final MapAddressPicker picker;

    MapClickListener(MapAddressPicker mapAddressPicker) {
        picker = mapAddressPicker;
    }

    /**
     * Passes the tapped coordinates to picker.onLocationSelected.
     */
    public void onMapClick(LatLng ll) {
        picker.onLocationSelected(ll);
    }
}
