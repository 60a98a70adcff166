/*
 * Places the map picker's markers and frames its camera on the first camera change, then removes
 * itself. It reads the picker's otherAddress, pickedAddress and isStartAddress, and stores the
 * marker it creates for the picked address in selectedMarker. The camera move goes through
 * picker.moveCamera or map.moveCamera, depending on how many addresses are known.
 */
package de.daldazo.mobile.mfa.trips;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.map.BoundsBuilder;
import de.daldazo.mobile.mfa.map.RouteMapUtils;

class MapCameraChangeListener implements GoogleMap.OnCameraChangeListener {
    final MapAddressPicker picker;

    MapCameraChangeListener(MapAddressPicker mapAddressPicker) {
        picker = mapAddressPicker;
    }

    /**
     * Runs once. It places the markers and frames the camera, then unregisters itself at the end.
     * The other address's marker is labelled as the opposite end of the one being picked.
     */
    public void onCameraChange(CameraPosition position) {
        BoundsBuilder bounds = new BoundsBuilder();
        String title;
        if (picker.otherAddress != null) {
            title = picker.getResources().getString(picker.isStartAddress ? R.string.finish_address : R.string.start_address);
            picker.addMarker(picker.otherAddress, title, !picker.isStartAddress);
            bounds.addAddress(picker.otherAddress);
        }
        if (picker.pickedAddress != null) {
            picker.selectedMarker = picker.addMarker(picker.pickedAddress, picker.title, picker.isStartAddress);
            bounds.addAddress(picker.pickedAddress);
        }
        // With no address known, the camera centres on the current location, then on the last
        // network location, then on fixed fallback coordinates, each at zoom 13.
        if (bounds.getCount() == 0) {
            Location loc = picker.getCurrentLocation();
            if (loc == null) {
                loc = picker.getLastNetworkLocation();
            }
            if (loc != null) {
                picker.moveCamera(loc.getLatitude(), loc.getLongitude(), 13.0f);
            } else {
                picker.moveCamera(52.435266d, 10.797825d, 13.0f);
            }
        } else if (bounds.getCount() == 1) {
            picker.moveCamera(bounds.getMaxLat(), bounds.getMaxLng(), 16.0f);
        } else {
            picker.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.getBounds(), RouteMapUtils.BOUNDS_PADDING));
        }
        picker.map.setOnCameraChangeListener(null);
    }
}
