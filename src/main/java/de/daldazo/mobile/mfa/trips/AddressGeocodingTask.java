/*
 * Looks up addresses for the map address picker in the background and applies the result on the UI
 * thread. It works in one of two modes: it turns a typed query into coordinates, or it turns a
 * tapped point into an address. Before execute, the caller picks the mode: setQuery selects query
 * mode, otherwise setLocation must supply the point, and setMarker gives the marker to label.
 * doInBackground calls geocode, and onPostExecute hands the list to showResults, which updates the
 * picker's camera, pickedAddress and storeButton.
 */
package de.daldazo.mobile.mfa.trips;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.daldazo.mobile.mfa.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class AddressGeocodingTask extends AsyncTask {
    private LatLng location;
    final MapAddressPicker picker;
    /**
     * Stays false unless setQuery is called, and nothing resets it, so each task instance runs in
     * a single mode.
     */
    private boolean byQuery = false;
    private String query;
    private Marker marker;

    AddressGeocodingTask(MapAddressPicker mapAddressPicker) {
        picker = mapAddressPicker;
    }

    protected List geocode(String... params) {
        Geocoder geocoder = new Geocoder(picker.getBaseContext(), Locale.getDefault());
        List<Address> addresses = null;
        try {
            if (byQuery) {
                // Both modes ask for up to 10 candidates; the extra results are only used to
                // borrow a missing admin area.
                addresses = geocoder.getFromLocationName(query, 10);
            } else {
                addresses = geocoder.getFromLocation(location.latitude, location.longitude, 10);
            }
            if (addresses == null) {
                addresses = new ArrayList();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addresses;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setQuery(String query) {
        byQuery = true;
        this.query = query;
    }

    protected void showResults(List addresses) {
        if (addresses == null) {
            Toast.makeText(picker.getBaseContext(), picker.getResources().getString(R.string.google_api_problem), Toast.LENGTH_SHORT).show();
        } else if (addresses.size() == 0) {
            Toast.makeText(picker.getBaseContext(), picker.getResources().getString(R.string.no_location), Toast.LENGTH_SHORT).show();
        } else if (byQuery) {
            Address addr = (Address) addresses.get(0);
            // The first hit wins; if it has no admin area, the first result that has one lends it,
            // e.g. results [A without area, B with area X] give A with area X.
            if (addr.getAdminArea() == null) {
                for (Address address : (List<Address>) addresses) {
                    if (address.getAdminArea() != null) {
                        addr.setAdminArea(address.getAdminArea());
                        break;
                    }
                }
            }
            picker.onLocationSelected(new LatLng(addr.getLatitude(), addr.getLongitude()));
            picker.moveCamera(addr.getLatitude(), addr.getLongitude(), 13.0f);
        } else if (marker != null) {
            picker.pickedAddress = (Address) addresses.get(0);
            if (picker.pickedAddress.getAdminArea() == null) {
                for (Address address : (List<Address>) addresses) {
                    if (address.getAdminArea() != null) {
                        picker.pickedAddress.setAdminArea(address.getAdminArea());
                        break;
                    }
                }
            }
            marker.setSnippet(picker.formatAddress(picker.pickedAddress));
            marker.showInfoWindow();
            // The store button is made visible only after pickedAddress has been set here.
            picker.storeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return geocode();
    }

    @Override
    protected void onPostExecute(Object result) {
        showResults((List) result);
    }
}
