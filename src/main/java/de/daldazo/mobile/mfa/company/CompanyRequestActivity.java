package de.daldazo.mobile.mfa.company;

import static de.daldazo.mobile.mfa.model.DriverRole.ROLE_BOTH;
import static de.daldazo.mobile.mfa.model.DriverRole.ROLE_DRIVER;
import static de.daldazo.mobile.mfa.model.DriverRole.ROLE_PASSENGER;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.callback.ResultHandler;
import de.daldazo.mobile.mfa.common.BaseRefreshActivity;
import de.daldazo.mobile.mfa.map.BoundsBuilder;
import de.daldazo.mobile.mfa.map.DirectionsTask;
import de.daldazo.mobile.mfa.map.RouteMapUtils;
import de.daldazo.mobile.mfa.map.StopViewHolder;
import de.daldazo.mobile.mfa.model.Carpool;
import de.daldazo.mobile.mfa.model.DriverRole;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.model.Ride;
import de.daldazo.mobile.mfa.model.RouteSummary;
import de.daldazo.mobile.mfa.model.Trip;
import de.daldazo.mobile.mfa.model.TripSearch;
import de.daldazo.mobile.mfa.service.ActiveTripManager;
import de.daldazo.mobile.mfa.service.CarpoolService;
import de.daldazo.mobile.mfa.service.ImageCache;
import de.daldazo.mobile.mfa.service.RequestRepository;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one carpool request on a map. The "MODE" extra picks the mode: "COMPANY" joins or declines
 * an existing company trip, and any other value builds a new carpool from the active trip. Input
 * comes through the static pendingCarpool and pendingOffer.
 */
public class CompanyRequestActivity extends BaseRefreshActivity implements ResultCallback, ResultHandler {
    private static final String TAG = CompanyRequestActivity.class.getSimpleName();
    public static Carpool pendingCarpool;
    public static TripSearch pendingOffer;
    RouteSummary route;
    private RouteSummary requestRoute;
    boolean companyMode = true;
    private RouteSummary optimumRoute;
    StopViewHolder markerInfo;
    View nextButton;
    private View interactLayout;
    boolean detailsShown = true;
    private RouteSummary optimumSecondRoute = null;
    private boolean driverFirst;
    BoundsBuilder routeOverlay = null;
    GoogleMap map;
    Carpool carpool;

    /**
     * A tapped marker is matched first against the "ROUTE" result, then against the "REQUEST"
     * result. Only a match in the first calls show().
     */
    void onMarkerClicked(Marker marker) {
        final Ride clickedRide = RouteMapUtils.findStop(route, marker);
        if (clickedRide != null) {
            markerInfo.bind(clickedRide);
            if (companyMode) {
                final Trip company = CompanyMapActivity.pendingCompany;
                // A ride with sort order 1 gets the start and return end labels. For other orders
                // only rides without a passenger get end directions; the rest keep just the bound
                // ride data.
                if (clickedRide.getSortOrder() == 1) {
                    markerInfo.setDirections(company.getStartLabel(), company.getReturnEndLabel(), false);
                } else {
                    if (clickedRide.getPassenger() == null) {
                        markerInfo.setDirections(company.getEndLabel(), company.getReturnStartLabel(), true);
                    }
                }
            } else {
                final TripSearch activeTrip = ActiveTripManager.getInstance().getActiveTrip();
                // A stop with a passenger that is not the trip destination gets start and return end
                // times; every other stop gets end and return start times.
                if (clickedRide.getPassenger() != null && !clickedRide.getLocation().matches(activeTrip.getDestination())) {
                    markerInfo.setDirections(activeTrip.getStartTime(), activeTrip.getReturnEndTime(), false);
                } else {
                    markerInfo.setDirections(activeTrip.getEndTime(), activeTrip.getReturnStartTime(), true);
                }
            }
            markerInfo.show();
        } else {
            final Ride ride = RouteMapUtils.findStop(requestRoute, marker);
            if (ride != null) {
                markerInfo.bind(ride);
            }
        }
    }

    /**
     * Four-point route over both legs. With driverFirst: return origin, outbound origin, outbound
     * destination, return destination; otherwise the two legs swap places. The result reaches
     * onResult under tag.
     */
    private void loadRouteOverview(String tag, boolean driverFirst) {
        List<Ride> routePoints = new ArrayList<>();
        if (driverFirst) {
            routePoints.add(carpool.getReturnLeg().getOrigin().toRide());
            routePoints.add(carpool.getOutboundLeg().getOrigin().toRide());
            routePoints.add(carpool.getOutboundLeg().getDestination().toRide());
            routePoints.add(carpool.getReturnLeg().getDestination().toRide());
        } else {
            routePoints.add(carpool.getOutboundLeg().getOrigin().toRide());
            routePoints.add(carpool.getReturnLeg().getOrigin().toRide());
            routePoints.add(carpool.getReturnLeg().getDestination().toRide());
            routePoints.add(carpool.getOutboundLeg().getDestination().toRide());
        }
        final DirectionsTask task = new DirectionsTask(this);
        task.setCallback(this);
        task.setCallbackTag(tag);
        task.setStops(routePoints);
        task.execute();
    }

    /**
     * Two-point route from carpool origin to carpool destination.
     */
    private void loadSimpleRoute(String tag) {
        List<Ride> routePoints = new ArrayList<>();
        routePoints.add(carpool.getOrigin());
        routePoints.add(carpool.getDestination());
        final DirectionsTask task = new DirectionsTask(this);
        task.setCallback(this);
        task.setCallbackTag(tag);
        task.setStops(routePoints);
        task.execute();
    }

    /**
     * Sets driverFirst from the two leg roles. It is false only when the outbound leg alone is
     * ROLE_DRIVER, or the outbound leg is ROLE_BOTH and the return leg is ROLE_PASSENGER. Every
     * other combination gives true.
     */
    private void decideRole() {
        DriverRole firstRole = carpool.getReturnLeg().getRole();
        DriverRole lastRole = carpool.getOutboundLeg().getRole();
        driverFirst = true;
        if (firstRole == ROLE_DRIVER && lastRole == ROLE_DRIVER) {
            driverFirst = true;
        } else if (firstRole == ROLE_DRIVER) {
            driverFirst = true;
        } else if (lastRole == ROLE_DRIVER) {
            driverFirst = false;
        } else {
            if (firstRole == ROLE_BOTH && lastRole == ROLE_PASSENGER) {
                driverFirst = true;
            } else if (lastRole == ROLE_BOTH && firstRole == ROLE_PASSENGER) {
                driverFirst = false;
            } else if (firstRole == ROLE_BOTH && lastRole == ROLE_BOTH) {
                // When both roles are ROLE_BOTH and both destinations match, a second overview is
                // requested under "OPTIMUM_SECOND". submit passes its result to createCarpool.
                final boolean endWithTheirCar = carpool.getOutboundLeg().getDestination().matches(carpool.getReturnLeg()
                        .getDestination());
                if (endWithTheirCar) {
                    loadRouteOverview("OPTIMUM_SECOND", false);
                    driverFirst = true;
                } else {
                    driverFirst = true;
                }
            } else { //default is driverFirst
                driverFirst = true;
            }
        }
    }

    private void setupMap() {
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        map.clear();

        map.getUiSettings().setZoomControlsEnabled(false);
        map.setOnCameraChangeListener(new RequestCameraChangeListener(this));

        nextButton = findViewById(R.id.next_btn);
        interactLayout = findViewById(R.id.interact_layout);

        nextButton.setOnClickListener(new NextClickListener(this));

        map.setOnMarkerClickListener(new RequestMarkerClickListener(this));
        map.setOnMapClickListener(new MapClickListener(this));
    }

    /**
     * Exactly one of the next button and the interaction layout is visible at a time.
     */
    final void updateButtons() {
        nextButton.setVisibility(detailsShown ? View.VISIBLE : View.GONE);
        interactLayout.setVisibility(detailsShown ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds "OPTIMUM" from the pending search, dropping its last waypoint. If the outbound role
     * is driver: origin, waypoints, destination. Otherwise: waypoints, origin, last waypoint. E.g.
     * waypoints A,B,C give origin,A,B,destination or A,B,origin,C. The pending search needs at
     * least one waypoint.
     */
    private void loadOptimumRoute() {
        final List<Ride> routePoints = new ArrayList<>();
        if (carpool.getOutboundLeg().getRole() == ROLE_DRIVER) {
            routePoints.add(carpool.getOrigin());
            routePoints.addAll(CarpoolService.getPendingSearch().getWaypoints());
            routePoints.remove(routePoints.size() - 1);
            routePoints.add(carpool.getDestination());
        } else {
            routePoints.addAll(CarpoolService.getPendingSearch().getWaypoints());
            routePoints.remove(routePoints.size() - 1);
            routePoints.add(carpool.getOrigin());
            routePoints.add(CarpoolService.getPendingSearch().getLastWaypoint());
        }

        final DirectionsTask task = new DirectionsTask(this);
        task.setCallback(this);
        task.setCallbackTag("OPTIMUM");
        task.setStops(routePoints);
        task.execute();
    }

    /**
     * Route of the active trip: its origin waypoint for the trip's role, then its destination.
     */
    private void loadRequestRoute() {
        TripSearch trip = ActiveTripManager.getInstance().getActiveTrip();
        final List<Ride> routePoints = new ArrayList<>();
        routePoints.add(trip.getOrigin().toRide(trip.getRole()));
        routePoints.add(trip.getDestination().toRide());
        final DirectionsTask task = new DirectionsTask(this);
        task.setCallback(this);
        task.setCallbackTag("REQUEST");
        task.setStops(routePoints);
        task.execute();
    }

    private void loadRoutePoints() {
        List<Ride> routePoints = new ArrayList<>();
        routePoints.addAll(CarpoolService.getPendingSearch().getWaypoints());
        final DirectionsTask task = new DirectionsTask(this);
        task.setCallback(this);
        task.setCallbackTag("ROUTE");
        task.setStops(routePoints);
        task.execute();
    }

    /**
     * Runs before the refuse button's decline: it makes sure the decline sends the pending request
     * and shows the progress dialog that deliver hides.
     */
    final void prepareDecline() {
        carpool = pendingCarpool;
        showProgressDialog();
    }

    /**
     * Outside company mode createCarpool uses the route results from onResult, which stay null
     * until they arrive. The new trip reaches the frequency screen through its statics with MODE
     * 1. If createCarpool returns null, the screen stays open.
     */
    final void submit() {
        if (companyMode) {
            showProgressDialog();
            dataStore.execute(this, requestRoute);
        } else {
            Trip company = CarpoolService.getInstance().createCarpool(optimumRoute, optimumSecondRoute, driverFirst);
            if (company != null) {
                Intent frequencyIntent = new Intent(this, CompanyFrequencyActivity.class);
                CompanyFrequencyActivity.pendingCompany = company;
                CompanyFrequencyActivity.pendingTrip = pendingOffer;
                CompanyFrequencyActivity.pendingRequest = pendingCarpool;
                frequencyIntent.putExtra("MODE", 1);
                startActivity(frequencyIntent);
                finish();
            }
        }
    }

    /**
     * In company mode a Carpool argument declines with "JOIN_CARPOOL", and a RouteSummary sends
     * optimumRoute and then reloads the user's carpools. Otherwise a Carpool declines with
     * "CREATE_CARPOOL". A failed decline or send, or an exception, reports false.
     */
    @Override
    public Boolean evaluate(Object arg) {
        Log.d(TAG, "daoCallback");
        try {
            if (companyMode) {
                if (arg instanceof Carpool) {
                    return RequestRepository.getInstance().declineRequest(carpool, "JOIN_CARPOOL");
                } else if (arg instanceof RouteSummary) {
                    if (CarpoolService.getInstance().sendWaypoints(carpool, optimumRoute)) {
                        CarpoolService.getInstance().loadUserCarpools(UserService.getUserId());
                    } else {
                        return false;
                    }
                }
            } else {
                if (arg instanceof Carpool) {
                    return RequestRepository.getInstance().declineRequest(carpool, "CREATE_CARPOOL");
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * CompanyMapActivity reads these result codes: 98 after a decline and 99 after sending
     * waypoints. Only 99 makes it reload the carpool. A failure keeps the screen open.
     */
    @Override
    public void deliver(Boolean status, Object arg) {
        Log.d(TAG, "guiCallback");
        hideProgressDialog();
        if (!status) {
            return;
        }
        if (companyMode) {
            if (arg instanceof Carpool) {
                setResult(98, new Intent());
                finish();
            } else if (arg instanceof RouteSummary) {
                CarpoolService.setPendingSearch(optimumRoute);
                setResult(99, new Intent());
                finish();
            }
        } else {
            if (arg instanceof Carpool) {
                ActiveTripManager.getInstance().finishTrip();
                finish();
            }
        }
    }

    @Override
    public void onResult(String tag, Object result) {
        // Results can arrive in any order; each tag fills its own field. Only ROUTE and REQUEST
        // draw, and each passes the current routeOverlay into the next draw.
        switch (tag) {
            case "OPTIMUM":
                optimumRoute = (RouteSummary) result;
                break;
            case "OPTIMUM_SECOND":
                optimumSecondRoute = (RouteSummary) result;
                break;
            case "ROUTE":
                route = (RouteSummary) result;
                routeOverlay = RouteMapUtils.drawRoute(this, map, route, routeOverlay);
                break;
            case "REQUEST":
                requestRoute = (RouteSummary) result;
                routeOverlay = RouteMapUtils.drawArrivalRoute(this, map, requestRoute, routeOverlay);
                break;
        }
    }

    @Override
    public String getHelpSegment() {
        return "#anfragen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_clear_mtrl_alpha);

        setContentView(R.layout.company_request_layout);
        markerInfo = new StopViewHolder(this, findViewById(R.id.marker_info));

        // The "MODE" extra must be present.
        companyMode = getIntent().getStringExtra("MODE").equals("COMPANY");

        // pendingCarpool must be set before this activity starts.
        carpool = CompanyRequestActivity.pendingCarpool;
        final Person requester = carpool.getRequester();

        if(requester == null || requester.getPhotoHighRes() == null) {
            String sUser = requester == null ? "user" : "user image";
            Log.d(TAG, sUser + " is null");
        }

        final ImageView avatarView = (ImageView) findViewById(R.id.avatar_icon);
        if(requester != null && requester.getPhotoHighRes() != null)
            avatarView.setImageBitmap(ImageCache.getInstance().scaleBitmap(requester.getPhotoHighRes()));

        avatarView.setOnClickListener(new ProfileClickListener(this, requester));

        final TextView nameText = (TextView) findViewById(R.id.person_name);
        if(requester != null)
            nameText.setText(requester.getDisplayName());

        final TextView frequencyText = (TextView) findViewById(R.id.frequency);
        frequencyText.setText(carpool.getSchedule());

        setupMap();

        // Company mode loads REQUEST, ROUTE from the pending search, and OPTIMUM. Otherwise it
        // loads ROUTE and REQUEST from the active trip, then the overview; decideRole runs first
        // because it sets driverFirst.
        if (companyMode) {
            loadSimpleRoute("REQUEST");
            loadRoutePoints();
            loadOptimumRoute();
        } else {
            loadSimpleRoute("ROUTE");
            loadRequestRoute();
            decideRole();
            loadRouteOverview("OPTIMUM", driverFirst);
        }
        final View acceptButton = findViewById(R.id.request_accepted_btn);
        acceptButton.setOnClickListener(new AcceptClickListener(this));
        final View refuseButton = findViewById(R.id.request_refused_btn);
        refuseButton.setOnClickListener(new RefuseClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }



}
