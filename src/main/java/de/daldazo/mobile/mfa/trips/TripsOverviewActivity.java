/*
 * Lists the user's trips in a RecyclerView in two labelled sections, pending trips first and then
 * accepted ones, and shows an empty-state text when there are none. Both onResume and
 * swipe-to-refresh pass this callback to dataStore. evaluate reloads ActiveTripManager and fills
 * acceptedTrips and pendingTrips, and deliver rebuilds allItems from them and notifies the
 * adapter. allItems is created once in onCreate and shared with TripDetailAdapter, so it may only
 * be changed in place.
 */
package de.daldazo.mobile.mfa.trips;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.DrawerActivity;
import de.daldazo.mobile.mfa.common.notifications.PushNotificationManager;
import de.daldazo.mobile.mfa.model.TripSearch;
import de.daldazo.mobile.mfa.service.ActiveTripManager;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.SessionTimeoutException;
import de.daldazo.mobile.mfa.service.UserService;

import java.util.ArrayList;
import java.util.List;

public class TripsOverviewActivity extends DrawerActivity implements ResultCallback {
    static final String TAG = TripsOverviewActivity.class.getSimpleName();
    private TripDetailAdapter tripAdapter;
    private ArrayList allItems;
    private TextView noTripsView;
    private RecyclerView tripList;
    private UserService userService;
    private ActiveTripManager tripManager;
    private ArrayList acceptedTrips;
    private ArrayList pendingTrips;

    /**
     * A header row, a TripSearch with only its name set, is added only for a non-empty section.
     * allItems is modified in place because the adapter holds this same list.
     */
    private void addSection(List trips, String name) {
        if (trips.size() > 0) {
            TripSearch header = new TripSearch();
            header.setLabel(name);
            allItems.add(header);
        }

        allItems.addAll(trips);
    }

    @Override
    public Boolean evaluate(Object o) throws SessionTimeoutException {
        Log.d(TAG, "daoCallback");
        // Both lists are reset first, so a run that ends early leaves them null rather than stale.
        acceptedTrips = null;
        pendingTrips = null;
        // The user service is fetched, and its profile ensured, only on the first evaluate.
        if (userService == null) {
            userService = UserService.getInstance();
            userService.ensureProfile();
        }
        // Reloads with true before reading; getTrips(true) fills acceptedTrips and getTrips(false)
        // fills pendingTrips.
        tripManager.loadTrips(true);
        acceptedTrips = tripManager.getTrips(true);
        pendingTrips = tripManager.getTrips(false);
        return true;
    }

    @Override
    public void deliver(Boolean result, Object context) {
        Log.d(TAG, "guiCallback");
        try {
            if (!result) {
                if (acceptedTrips == null) {
                    acceptedTrips = new ArrayList();
                }

                if (pendingTrips == null) {
                    pendingTrips = new ArrayList();
                }
            }

            // Cleared in place, because assigning a new list would leave the adapter holding the
            // old one.
            allItems.clear();

            // Null lists count as 0, e.g. 0 accepted and 2 pending trips give one header plus two
            // rows.
            int acceptedCount = acceptedTrips != null ? acceptedTrips.size() : 0;
            int pendingCount = pendingTrips != null ? pendingTrips.size() : 0;
            if (acceptedCount == 0 && pendingCount == 0) {
                noTripsView.setVisibility(View.VISIBLE);
                noTripsView.setText(R.string.no_trips);
                tripList.setVisibility(View.GONE);
            } else {
                noTripsView.setVisibility(View.GONE);
                // The pending trips go first.
                addSection(pendingTrips, "Trips without company header");
                addSection(acceptedTrips, "Trips with company header");
                tripList.setVisibility(View.VISIBLE);
                tripAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            Log.e(TAG, "Can't start TripsOverviewActivity", e);
        }
    }

    @Override
    public String getHelpSegment() {
        return "#suchebiete";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleRes(R.string.my_trips);
        setContentView(R.layout.activity_trips_overview);

        tripManager = ActiveTripManager.getInstance();
        noTripsView = (TextView) findViewById(R.id.no_trips);
        noTripsView.setVisibility(View.GONE);

        // Swipe-to-refresh runs the same dataStore load as onResume.
        setRefreshListener(new TripsOverviewRefreshListener(this));

        // init list
        tripList = (RecyclerView) findViewById(R.id.trip_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        tripList.setLayoutManager(layoutManager);
        tripList.setItemAnimator(new DefaultItemAnimator());
        allItems = new ArrayList();
        tripAdapter = new TripDetailAdapter(allItems, R.layout.row_trip, true);
        tripList.setAdapter(tripAdapter);

        // init buttons
        findViewById(R.id.add_trip_btn).setOnClickListener(new AddTripClickListener(this));
        loadOverview(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Push registration runs on each resume before the reload; if it throws, the reload is
            // skipped and the exception is only logged.
            PushNotificationManager.getInstance().register();
            dataStore.execute(this, null);
        } catch (Exception e) {
            Log.e(TAG, "Can't start TripsOverviewActivity", e);
        }
    }

    @Override
    protected String getCurrentSection() {
        return "trips";
    }

}
