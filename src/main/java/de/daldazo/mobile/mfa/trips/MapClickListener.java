/*
 * Passes every tap on the map to the picker's onLocationSelected, the same entry point that query
 * geocoding results use.
 */
package de.daldazo.mobile.mfa.trips;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class MapClickListener implements GoogleMap.OnMapClickListener {
    final MapAddressPicker picker;

    MapClickListener(MapAddressPicker mapAddressPicker) {
        picker = mapAddressPicker;
    }

    public void onMapClick(LatLng latLng) {
        picker.onLocationSelected(latLng);
    }
}
