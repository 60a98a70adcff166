/*
 * Shows one ride proposal on a map, with its details, and lets the user send a request for it.
 * onCreate copies the static pendingProposal and pendingTrip and fills the header from either the
 * carpool or the trip leg. It then starts two DirectionsTasks whose results come back through
 * onResult tagged "ROUTE" and "REQUEST". The route result sets up the map and its listeners, and
 * the request result draws the user's active trip onto the same overlay. Marker and map taps
 * switch between the stop info panel and the send button. A sent request reports "MESSAGE", which
 * finishes the activity.
 */
package de.daldazo.mobile.mfa.proposal;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.callback.ResultHandler;
import de.daldazo.mobile.mfa.common.BaseRefreshActivity;
import de.daldazo.mobile.mfa.map.BoundsBuilder;
import de.daldazo.mobile.mfa.map.DirectionsTask;
import de.daldazo.mobile.mfa.map.RouteMapUtils;
import de.daldazo.mobile.mfa.map.StopViewHolder;
import de.daldazo.mobile.mfa.model.Ride;
import de.daldazo.mobile.mfa.model.RideItem;
import de.daldazo.mobile.mfa.model.RideType;
import de.daldazo.mobile.mfa.model.RouteSummary;
import de.daldazo.mobile.mfa.model.Trip;
import de.daldazo.mobile.mfa.model.TripSearch;
import de.daldazo.mobile.mfa.service.ActiveTripManager;
import de.daldazo.mobile.mfa.service.UserService;
import de.daldazo.mobile.mfa.service.WaypointService;

public class ProposalActivity extends BaseRefreshActivity implements ResultHandler {
  private GoogleMap map;
  /**
   * Overlay state returned by each RouteMapUtils draw call and passed into the next one, so both
   * routes build on the same overlay.
   */
  private BoundsBuilder routeOverlay = null;
  // Set by the caller before this activity is started; copied in onCreate.
  public static RideItem pendingProposal;
  public static TripSearch pendingTrip;
  /**
   * Proposal and search shown on this screen. The listener classes in this package read these
   * fields directly.
   */
  RideItem proposal;
  TripSearch trip;
  /**
   * Panel for the tapped stop. MapClickListener hides it again.
   */
  StopViewHolder markerInfoView;
  /**
   * Stops of the proposal's route. A tapped marker is looked up here first.
   */
  private RouteSummary routeResult;
  /**
   * Stops of the user's active trip. A tapped marker is looked up here only when the proposal
   * route has no match.
   */
  private RouteSummary requestResult;
  /**
   * Hidden while the stop panel is showing, and shown again by MapClickListener.
   */
  View sendRequestButton;

  @Override
  public String getHelpSegment() {
    return "#vorschlaege";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UserService service = UserService.getInstance();

    // Without a profile the screen closes at once, and none of the fields below are set up.
    if(service.ensureProfile()==null) {
      finish();
    } else {
      ActionBar ab = getSupportActionBar();
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setHomeAsUpIndicator(R.drawable.abc_ic_clear_mtrl_alpha);

      setContentView(R.layout.proposal_main);

      markerInfoView = new StopViewHolder(this, findViewById(R.id.marker_info));
      // pendingProposal must be set before this activity starts, because it is used right away for
      // the title.
      proposal = pendingProposal;
      trip = pendingTrip;
      setTextById(R.id.team_name, proposal.getTitle());

      View proposalParam =  findViewById(R.id.proposal_param);
      ImageView teamIcon = (ImageView)findViewById(R.id.team_icon);
      // Carpools show the parameter row with member count, duration and distance. Other proposals
      // hide that row, show the owner's photo and make the header open the owner's profile.
      if(proposal.getType()==RideType.CARPOOL) {
        proposalParam.setVisibility(View.VISIBLE);
        Trip carpool = proposal.getTrip();

        if(carpool.getThumbnail()!=null) {
          teamIcon.setImageDrawable(carpool.getThumbnail());
        }

        setTextById(R.id.member_count, "" + carpool.getMemberCount());
        setTextById(R.id.duration, carpool.getDuration() + " min");
        setTextById(R.id.distance, carpool.getDistanceText());
        setTextById(R.id.frequency, TripSearch.describeSchedule(carpool.getFrequency(), carpool.getDays()));

      } else {
        proposalParam.setVisibility(View.GONE);
        TripSearch leg = proposal.getTripLeg();
        if(leg.getOwner().getPhoto()!=null) {
          teamIcon.setImageDrawable(proposal.getTripLeg().getOwner().getPhoto());
        }
        setTextById(R.id.frequency, TripSearch.describeSchedule(leg.getFrequency(), leg.getDays()));
        findViewById(R.id.company_header).setOnClickListener(new ProfileClickListener(this));
      }

      // Each task carries its own tag, so onResult can tell which of the two results it is handed.
      DirectionsTask task = new DirectionsTask(this);
      task.setCallback(this);
      task.setCallbackTag("ROUTE");
      task.setStops(WaypointService.buildRoute(proposal));
      task.execute();

      task = new DirectionsTask(this);
      task.setCallback(this);
      task.setCallbackTag("REQUEST");
      // Stops of the user's active trip from ActiveTripManager, later drawn as the arrival route.
      task.setStops(WaypointService.buildLegWaypoints(ActiveTripManager.getInstance().getActiveTrip()));
      task.execute();

      sendRequestButton = findViewById(R.id.send_request_btn);
      sendRequestButton.setOnClickListener(new RequestClickListener(this));
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Settings is consumed with no action, search opens the search UI, and any other item goes to
    // the base class.
    switch(id) {
      case R.id.action_settings:
        break;

      case R.id.search:
        onSearchRequested();
        break;

      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  private void setTextById(int id, String text) {
    ((TextView)findViewById(id)).setText(text);
  }

  /**
   * Called by MarkerClickListener. The send button is hidden first. The stop is looked up on the
   * proposal route and, failing that, on the active trip's route. A marker that matches neither
   * changes nothing else, so the button stays hidden and the panel stays as it was.
   */
  void onMarkerSelected(Marker marker) {
    sendRequestButton.setVisibility(View.GONE);
    Ride stop = RouteMapUtils.findStop(routeResult, marker);
    if(stop!=null) {
      markerInfoView.bind(stop);
      if(proposal.getType().equals(RideType.CARPOOL)) {
        Trip carpool = proposal.getTrip();

        // For carpools, a stop with sort order 1 gets the start and return end labels. A stop
        // without a passenger gets the end and return start labels.
        if(stop.getSortOrder()==1) {
          markerInfoView.setDirections(carpool.getStartLabel(), carpool.getReturnEndLabel(), false);
        } else if(stop.getPassenger()==null) {
          markerInfoView.setDirections(carpool.getEndLabel(), carpool.getReturnStartLabel(), true);
        }
      } else {
        TripSearch leg = proposal.getTripLeg();
        // Destination stops show end and return start times. All others show start and return end times.
        if(stop.isDestination()) {
          markerInfoView.setDirections(leg.getEndTime (), leg.getReturnStartTime(), true);
        } else {
          markerInfoView.setDirections(leg.getStartTime(), leg.getReturnEndTime(), false);
        }
      }
      markerInfoView.show();
    } else {
      stop = RouteMapUtils.findStop(requestResult, marker);
      if(stop!=null) {
        markerInfoView.bind(stop);
        // Stops on the user's own route take their times from trip, the search copied from
        // pendingTrip.
        if(stop.isDestination()) {
          markerInfoView.setDirections(trip.getEndTime(), trip.getReturnStartTime(), true);
        } else {
          markerInfoView.setDirections(trip.getStartTime(), trip.getReturnEndTime(), false);
        }
        markerInfoView.show();
      }
    }
  }

  /**
   * Runs when the ROUTE result arrives. If getMap returns null, nothing is drawn and no listeners
   * are attached.
   */
  private void setupMap() {
    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
        .findFragmentById(R.id.map);
    map = mapFragment.getMap();
    if(map!=null) {
      map.getUiSettings().setZoomControlsEnabled(false);
      map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
      routeOverlay = RouteMapUtils.drawRoute(this, map, routeResult, routeOverlay);
      map.setOnMarkerClickListener(new MarkerClickListener(this));
      map.setOnMapClickListener(new MapClickListener(this));
    }
  }

  @Override
  public void onResult(String tag, Object result) {
    // MESSAGE comes from SendRequestDialog after a request has been sent. Any tag other than
    // MESSAGE and ROUTE, here REQUEST, is treated as the active trip's route and drawn through the
    // shared overlay.
    switch(tag){
      case "MESSAGE":
        finish();
        break;
      case "ROUTE":
        routeResult = (RouteSummary) result;
        setupMap();
        break;

      default:
        requestResult = (RouteSummary) result;
        routeOverlay = RouteMapUtils.drawArrivalRoute(this, map, requestResult, routeOverlay);
    }
  }
}
