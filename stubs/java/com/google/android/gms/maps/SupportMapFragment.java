/*
 * Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (a support
 * library Fragment): shows the plain GoogleMap stand-in. getMap() is the old synchronous call and
 * never returns null.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapSurface(inflater.getContext(), map);
    }

    /**
     * Never null here; Play services return null before the map's view exists.
     */
    public GoogleMap getMap() {
        return map;
    }
}
