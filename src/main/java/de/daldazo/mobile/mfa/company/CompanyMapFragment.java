/*
 * Shows a company trip's stops and route on a map and lets the current user take the driver slot.
 * The trip is read from CompanyMapActivity.pendingCompany and any earlier route from
 * CarpoolService.getPendingSearch when the view is built. Saving the driver reorders the waypoints
 * and starts a DirectionsTask. Its RouteSummary comes back through onResult, which redraws the
 * map, updates the trip's distance, duration and header, and then calls data.execute with this
 * ResultCallback, whose evaluate uploads the waypoints and whose deliver updates the buttons.
 * isDriver and role are set as side effects of findSelectedIndex, and together with requestPending
 * they decide whether the set-driver button shows.
 */
package de.daldazo.mobile.mfa.company;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.DataFragment;
import de.daldazo.mobile.mfa.callback.ResultHandler;
import de.daldazo.mobile.mfa.map.DirectionsTask;
import de.daldazo.mobile.mfa.map.RouteMapUtils;
import de.daldazo.mobile.mfa.map.StopViewHolder;
import de.daldazo.mobile.mfa.model.DriverRole;
import de.daldazo.mobile.mfa.model.Ride;
import de.daldazo.mobile.mfa.model.RouteSummary;
import de.daldazo.mobile.mfa.model.Trip;
import de.daldazo.mobile.mfa.service.CarpoolService;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.UserService;
import de.daldazo.mobile.mfa.service.WaypointService;

import java.util.ArrayList;

/**
 * Company route map where a user can make themselves the driver. Route results arrive through
 * ResultHandler, and the upload runs through ResultCallback.
 */
public class CompanyMapFragment extends DataFragment implements ResultCallback,
        ResultHandler
{
	private final static String TAG =  CompanyMapFragment.class.getSimpleName();
	private Trip selectedItem;
	/**
	 * Package-private, like route, setDriverButton and markerInfoView, so the map and click
	 * listeners in this package can reach it.
	 */
	GoogleMap googleMap;
	RouteSummary route;
    private TeamViewHolder header;

    View setDriverButton;
    private View saveLayout;
	private boolean isDriver = false;		//first stop already belongs to a driver
	private  DriverRole role;	//user-role in selected company
	private boolean requestPending = false; //driver change already saved
	StopViewHolder markerInfoView;

    /**
     * Markers that match no stop are ignored. Stops with sort order 1 get start directions, and
     * stops without a passenger get end directions.
     */
    void showMarkerInfo(Marker marker)
	{
        Ride stop = RouteMapUtils.findStop(route, marker);
        if (stop != null)
        {
			markerInfoView.bind(stop);
			// A stop with a passenger and a sort order other than 1 gets no setDirections call
			// here.
			if (stop.getSortOrder() == 1)
                markerInfoView.setDirections(selectedItem.getStartLabel(), selectedItem.getReturnEndLabel(), false);
            else if (stop.getPassenger() == null)
                markerInfoView.setDirections(selectedItem.getEndLabel(), selectedItem.getReturnStartLabel(), true);
            markerInfoView.show();
        }
    }
	
	
	/**
	 * true means normal map mode: the set-driver button shows only when no driver is set, no
	 * change is pending and the user's role is ROLE_BOTH. false always hides the button, because
	 * visible && ... is false and the other branch also uses GONE.
	 */
	void setDriverButtonVisible(boolean visible){
		if(isDriver||requestPending) // driver already set or change pending
			setDriverButton.setVisibility(View.GONE);
		else
			setDriverButton.setVisibility(visible&&role==DriverRole.ROLE_BOTH?
				View.VISIBLE:View.GONE);
		// The save layout always takes the opposite of visible, whatever isDriver or
		// requestPending say.
		saveLayout.setVisibility(visible?View.GONE:View.VISIBLE);
	}
    
    /**
     * Moves the user to the front as driver with sort order 1. Every other stop with a lower order
     * than the user had gains one; for example, the user with 3 and others 1,2,4 becomes 1, then
     * 2,3,4.
     */
    final void reorderItems()
    {
        // Besides finding the user's stop, this refreshes isDriver and role.
        int myIndex = findSelectedIndex();
        if (myIndex != -1)
        {
            // The old list is only read; a new list is built and set back on the trip.
            ArrayList<Ride> items = (ArrayList<Ride>) selectedItem.getWaypoints();
            ArrayList<Ride> reordered = new ArrayList<Ride>();

            // Set the user to driver
            Ride item = items.get(myIndex);
            // Holds the user's old sort order; stops ahead of it move back one.
            int seats = item.getSortOrder();

            item.setSortOrder(1);
            reordered.add(item);

            for (int i = 0; i < items.size(); i++)
            {
                if (i != myIndex)
                {
                    Ride point = items.get(i);
                    int pointSeats = point.getSortOrder();
                    // Stops after the user keep their order, because the user's old slot is
                    // exactly the gap that the shift closes.
                    if (pointSeats < seats)
                    	point.setSortOrder(pointSeats+1);
                    // reordered keeps the other stops in their old list positions; it is not
                    // sorted by the new orders.
                    reordered.add(point);
                }
            }

            selectedItem.setWaypoints(reordered);
            // Clears the stored route before the new directions request; onResult stores the new
            // summary.
            CarpoolService.setPendingSearch(null);
            try
            {
                DirectionsTask task = new DirectionsTask(getActivity());
                // This fragment is the ResultHandler, so the route result arrives in onResult.
                task.setCallback(this);
                task.setStops(WaypointService.buildWaypoints(selectedItem));
                task.execute();
            }
            catch (Exception e)
            {
                // The reordered waypoints are already set on the trip, so a failure here leaves
                // them changed but not routed or uploaded.
                Log.d("", "Company without enough parameters");
            }
        }
    }
    
    /**
     * Scans the waypoints in order for the stop whose passenger id matches the current user. The
     * first stop sets isDriver, true when its passenger has ROLE_DRIVER, and the match sets role.
     * If nothing matches, role keeps its old value, and an empty list leaves isDriver unchanged as
     * well.
     */
    private int findSelectedIndex()
    {
        ArrayList<Ride> items = (ArrayList<Ride>) selectedItem.getWaypoints();
        int myIndex = 0;
        int len = items.size();
        long userId = UserService.getUserId();

        while (myIndex < len)
        {
            Ride item = items.get(myIndex);
            if (myIndex == 0)
            {isDriver = item.getPassenger().getRole() == DriverRole.ROLE_DRIVER;}
            
            // If the user is at index 0, isDriver is set just before the break.
            if (item.getPassenger().getPersonId() == userId)
            {
                role = item.getPassenger().getRole();
            	break;
            }
            myIndex++;
        }
        // The loop ends with myIndex equal to len only when no stop matched.
        return myIndex >= len? -1: myIndex;
    }

    /**
     * Uploads the trip's current waypoints. Any exception is logged and gives false; otherwise the
     * result is true.
     */
    @Override
    public Boolean evaluate(Object v)
    {
        Log.d(TAG, "daoCallback");

        try
        {
            CarpoolService.uploadWaypoints(selectedItem);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Can't update Waypoints", e);
            return false;
        }
        return true;
    }
    
    public void showRoute(Context c,RouteSummary s){
    	// Kept so CameraChangeListener can redraw the same route later.
    	route = s;
    	RouteMapUtils.drawRoute(c, googleMap, s, null);
    }
    
    public void setHeader(TeamViewHolder t){
    	header = t;
    }
    
    @Override
    public void deliver(Boolean b,Object v){
        Log.d(TAG, "guiCallback");
        
        try{
            // Only a successful upload marks the change as pending, which hides the set-driver
            // button and the save layout.
            if (b)
            {
            	requestPending = true;
            	setDriverButtonVisible(true);
            	markerInfoView.hide();
            }
        }
        catch(Exception e){
        	Log.d(TAG,"gui update failed");
        }
    }

    @Override
    public void onResult(String tag, Object result)
    {
		// Results of any other type are ignored.
		if (result instanceof RouteSummary)
		{
			RouteSummary summary = (RouteSummary) result;
			// Stored so that a view built later picks the route up in onCreateView.
			CarpoolService.setPendingSearch(summary);
			// Removes the old markers and polyline before the new route is drawn.
			googleMap.clear();
			showRoute(getActivity(), summary);
			selectedItem.setDistance(summary.getTotalDistance());
			selectedItem.setDuration(summary.getTotalDuration());

			// header stays null unless setHeader was called.
			if (header != null)
				header.bind(selectedItem);
			// Starts the upload only after the trip holds the new waypoints, distance and
			// duration.
			data.execute(this, null);
		}
    }

	/**
	 * Does nothing before the map has been obtained in onCreateView.
	 */
	public void refreshMap()
	{if (googleMap != null)googleMap.clear();}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		initData();
		View rootView = inflater.inflate(R.layout.company_map_fragment_layout, container, false);
		markerInfoView = new StopViewHolder(getActivity(), rootView.findViewById(R.id.marker_info));
		// The trip must be placed on CompanyMapActivity.pendingCompany before this view is
		// created; CompanyViewHolder and RequestButtonClickListener do that before they start the
		// activity.
		selectedItem = CompanyMapActivity.pendingCompany;
		route = CarpoolService.getPendingSearch();
		setDriverButton = rootView.findViewById(R.id.set_driver_btn);
		saveLayout = rootView.findViewById(R.id.save_layout);
        
        // The map sits in this platform fragment's layout, so it is a platform MapFragment held by
        // the child fragment manager.
        MapFragment mapFragment = (MapFragment) getChildFragmentManager()
                .findFragmentById(R.id.company_map);
        googleMap = mapFragment.getMap();
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // Draws the stored route once, on the map's first camera change.
        googleMap.setOnCameraChangeListener(new CameraChangeListener(this));
        googleMap.setOnMarkerClickListener(new MarkerClickListener(this));
        googleMap.setOnMapClickListener(new CompanyMapClickListener(this));
		// The set-driver button switches to save mode, and the save button then runs reorderItems.
		setDriverButton.setOnClickListener(new SetDriverClickListener(this));
		rootView.findViewById(R.id.save_driver_btn).setOnClickListener(new SaveDriverClickListener(this));
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		MapFragment f = (MapFragment) getChildFragmentManager()
                .findFragmentById(R.id.company_map);
        // Removes the nested map fragment only while that can still be committed: on API 17 and up
        // when the fragment manager is not destroyed, and on older versions when the activity
        // exists and is not finishing. commitAllowingStateLoss lets the removal run even after
        // state has been saved.
        if (f != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !getFragmentManager().isDestroyed() :
                (getActivity() != null && !getActivity().isFinishing())))
            getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
	 }
	
	/**
	 * A user whose stop already has sort order 1 has a saved driver change, so the button stays
	 * hidden.
	 */
	@Override
	public void onResume(){
		super.onResume();
		// Also refreshes isDriver and role before the button state is set below.
		int index = findSelectedIndex();
		if(index!=-1){
			Ride selected = (Ride) selectedItem.getWaypoints().get(index);
			if(selected.getSortOrder()==1)
				requestPending = true;
		}
		
		// Each resume starts in normal map mode.
		setDriverButtonVisible(true);
	}

}
