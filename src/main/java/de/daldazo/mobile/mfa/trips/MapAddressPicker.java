/*
 * Lets the user choose a trip's start or end address on a Google map, by tapping the map or by
 * running a search. onCreate reads from the launch intent's action which end is being picked,
 * takes the picked and other addresses from its extras, then wires the map, store button and
 * search view. A map tap, or a search that yields a query, starts an AddressGeocodingTask; a tap
 * first hides the store button and replaces the single red selection marker. Helper methods build
 * markers, format addresses and supply current or last-known locations.
 */
package de.daldazo.mobile.mfa.trips;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.daldazo.mobile.mfa.R;

public class MapAddressPicker extends FragmentActivity {

    GoogleMap map;

    Button storeButton;
    /**
     * pickedAddress is the end currently being chosen and otherAddress the opposite end, both
     * taken from the launch intent's extras.
     */
    Address otherAddress, pickedAddress;
    String action;
    String title;
    /**
     * True only when the launch action is "START_ADDRESS"; it selects which extra is picked, the
     * title string and the marker icons, and stays false for a search intent.
     */
    boolean isStartAddress;
    /**
     * Red marker for the latest map tap; each tap replaces it, so at most one exists at a time.
     */
    Marker selectedMarker;


    /**
     * The label becomes the marker title and the formatted address its snippet, and the info
     * window is opened at once so both are visible without a tap.
     */
    Marker addMarker(Address address, String label, boolean isStartMarker){
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(address.getLatitude(), address.getLongitude()));
        markerOptions.title(label);
        markerOptions.snippet(formatAddress(address));
        // The address being picked gets the plain marker, the other one the person marker
        markerOptions.icon( BitmapDescriptorFactory.fromResource((isStartMarker && isStartAddress || !isStartMarker &&!isStartAddress) ? R.drawable.marker : R.drawable.marker_person));


        Marker marker = map.addMarker(markerOptions);
        marker.showInfoWindow();

        return marker;
    }


    public static String formatAddress(Address address){
        String result = address.getAddressLine(0);
        if(address.getMaxAddressLineIndex() > 0){
            result += ", " + address.getAddressLine(1);
        }
        return result;
    }


    void moveCamera(double latitude, double longitude, float zoomFactor){
        LatLng latLng = new LatLng(latitude, longitude);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomFactor));
    }


    /**
     * The previous selection marker is removed before the new one is added, and the task receives
     * both the marker and the tapped point.
     */
    void onLocationSelected(LatLng latLng){
        storeButton.setVisibility(View.GONE);
        if(selectedMarker!=null) {
            selectedMarker.remove();
        }

        selectedMarker = createPersonMarker(latLng);
        AddressGeocodingTask task = new AddressGeocodingTask(this);
        task.setMarker(selectedMarker);
        task.setLocation(latLng);
        task.execute();
    }


    private Marker createPersonMarker(LatLng latLng){
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_person_red));
        markerOptions.title(title);
        return map.addMarker(markerOptions);
    }


    private void setupMap(){
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        storeButton = (Button) findViewById(R.id.store_button);
        storeButton.setOnClickListener(new AddressPickerDoneListener(this));
        // getMap can return null, in which case no listeners are attached; addMarker, moveCamera
        // and getCurrentLocation all use map without a null check.
        map = mapFragment.getMap();
        if (map != null) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            map.setOnCameraChangeListener(new MapCameraChangeListener(this));
            map.setOnMapClickListener(new MapClickListener(this));
        }
    }


    /**
     * The my-location layer is enabled before reading, and getMyLocation gives null while no fix
     * is known.
     */
    final Location getCurrentLocation(){
        map.setMyLocationEnabled(true);

        return map.getMyLocation();
    }

    private void setupSearchView(){
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
        SearchView searchView = (SearchView) findViewById(R.id.search_item);
        searchView.setSearchableInfo(info);
        searchView.setIconifiedByDefault(false);
    }

    /**
     * Returns null when there is no location manager or no cached network-provider fix.
     */
    final Location getLastNetworkLocation(){
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if(manager!=null){
           return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_map_address_picker);

        Intent intent = getIntent();
        // A search intent delivered here skips the extras, so both addresses stay null.
        if (!intent.getAction().equals(Intent.ACTION_SEARCH)) {
            action = intent.getAction();
            isStartAddress = action.equals("START_ADDRESS");
           // The extras swap when picking the end address.
           pickedAddress = intent.getParcelableExtra(isStartAddress ? "START_CONTENT" : "END_CONTENT");
            otherAddress = intent.getParcelableExtra(isStartAddress ? "END_CONTENT" : "START_CONTENT");
        }

        // This runs after the branch, so a search launch, where isStartAddress stays false, gets
        // the finish-address title.
        title = getResources().getString(isStartAddress ? R.string.start_address : R.string.finish_address);

        setupMap();
        setupSearchView();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_map_address_picker, menu);
        return true;
    }


    @Override
    protected void onNewIntent(Intent intent){
        // ACTION_SEARCH uses the typed query and ACTION_VIEW the data URI's text; any other action
        // leaves query null and starts no task.
        String query = null;

        if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }else if(intent.getAction().equals(Intent.ACTION_VIEW)){
           query = intent.getData().toString();
        }

        if(query!=null) {
            AddressGeocodingTask task = new AddressGeocodingTask(this);
            task.setQuery(query);
            task.execute();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without action, search opens the search dialog, and false
        // passes other items on.
        if (id == R.id.action_settings) {
            return true;
        }else if(id == R.id.search){
            onSearchRequested();
            return true;
        }

        return false;
    }


}
