/*
 * Tests the trip detail screen with its three tabs, the proposal screen with map and request
 * dialog, and DirectionsTask's route totals, all against BackendStub. setUp saves one driver trip
 * and one passenger trip that share an end point, so the passenger gets the driver as a match.
 * openDetail launches the overview, clicks the trip row and launches the detail from the recorded
 * intent. openProposal builds on it and clicks a proposal row, while confirm and send handle the
 * confirm and request dialogs. Tab 0 holds proposals, tab 1 requests and tab 2 carpools. annaTrip
 * and berndTrip keep the saved trip ids for tests that build messages directly.
 */
package de.daldazo.mobile.mfa.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStub;
import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.TestSupport;
import de.daldazo.mobile.mfa.common.LogoutActivity;
import de.daldazo.mobile.mfa.map.DirectionsTask;
import de.daldazo.mobile.mfa.model.Car;
import de.daldazo.mobile.mfa.model.Carpool;
import de.daldazo.mobile.mfa.model.CarpoolMessage;
import de.daldazo.mobile.mfa.model.DriverRole;
import de.daldazo.mobile.mfa.model.Location;
import de.daldazo.mobile.mfa.model.MessageType;
import de.daldazo.mobile.mfa.model.Ride;
import de.daldazo.mobile.mfa.model.RouteSummary;
import de.daldazo.mobile.mfa.model.Trip;
import de.daldazo.mobile.mfa.model.TripSearch;
import de.daldazo.mobile.mfa.proposal.ProposalActivity;
import de.daldazo.mobile.mfa.service.ActiveTripManager;
import de.daldazo.mobile.mfa.service.CarpoolService;
import de.daldazo.mobile.mfa.service.RequestRepository;
import de.daldazo.mobile.mfa.service.UserService;

/**
 * Trip detail (tabs, deactivate, activate, delete), proposals on the map and sending a request,
 * with anna (driver) and bernd (passenger) going to the same plant on Monday.
 */
@RunWith(RobolectricTestRunner.class)
public class TripDetailTest {

    @Before
    public void setUp() throws Exception {
        // The backend must be reset before the trips are saved, or trips from earlier tests would
        // show up as extra matches.
        TestSupport.freshBackend();
        // anna drives on Monday and Tuesday; bernd rides along on Monday to the same plant
        annaTrip = saveTrip("anna", DriverRole.ROLE_DRIVER, TripSearch.DAY_FLAG_0 | TripSearch.DAY_FLAG_1);
        // The last saveTrip leaves bernd logged in, but each helper logs in again for the user it
        // needs.
        berndTrip = saveTrip("bernd", DriverRole.ROLE_PASSENGER, TripSearch.DAY_FLAG_0);
    }

    /**
     * Set in setUp; only the carpool test reads them, to address a message from one trip to the
     * other.
     */
    private long annaTrip, berndTrip;

    /** Saves a trip the way NewTripActivity does, as the given user, and returns its id. */
    private static long saveTrip(String user, DriverRole role, int days) throws Exception {
        TestSupport.login(user);
        TripSearch trip = new TripSearch(null, null, "07:00", "07:40", null, null, 0, 0, days);
        trip.setReturnJourney(false);
        // The name becomes the detail screen's title, for example "bernd to work".
        trip.setName(user + " to work");
        // The start longitudes differ slightly between users, so the starts differ while every
        // trip ends at the same "Werk" address.
        trip.setEndpoints(new Location(address(52.40, user.equals("anna") ? 10.70 : 10.72, "Home")), new Location(address(52.43, 10.79, "Werk")));
        trip.setRole(role);
        trip.setFrequency(1);
        // Passengers send car id 0; drivers use the id of the first car in their profile.
        trip.setCarId(role == DriverRole.ROLE_PASSENGER ? 0L
                : ((Car) UserService.getInstance().ensureProfile().getCars().get(0)).getId().longValue());
        // saveTrip returns true only when the trip was stored.
        assertTrue(ActiveTripManager.getInstance().saveTrip(UserService.getUserId().longValue(), trip, true));
        ActiveTripManager.getInstance().loadTrips(true);
        // Each user has just one trip, so after a forced reload the first entry of the list is the
        // trip just saved.
        return ((TripSearch) ActiveTripManager.getInstance().getTrips(false).get(0)).getTripId();
    }

    private static Address address(double lat, double lng, String street) {
        // A German locale matches the German place names used in the address texts.
        Address address = new Address(Locale.GERMANY);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setThoroughfare(street);
        address.setSubThoroughfare("1");
        address.setLocality("Wolfsburg");
        address.setPostalCode("38440");
        address.setCountryName("Deutschland");
        // The address line "Home 1" is the text the detail header shows before the locality, as in
        // "Home 1, Wolfsburg".
        address.setAddressLine(0, street + " 1");
        return address;
    }

    /** Logs in and opens the detail of the user's trip from its row in the trips overview. */
    private static TripDetailActivity openDetail(String user) {
        TripsOverviewActivity overview = TestSupport.launch(TripsOverviewActivity.class, TestSupport.login(user));
        RecyclerView list = overview.findViewById(R.id.trip_list);
        // The list holds two adapter items once loaded, and the user's trip is at position 1.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        row(list, 1).performClick();
        TripDetailActivity detail = TestSupport.launch(TripDetailActivity.class, TestSupport.nextStarted(overview));
        // The detail keeps its root layout hidden until the trip data has loaded.
        TestSupport.waitFor(() -> detail.findViewById(R.id.root_layout).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        // A RecyclerView binds no view holders before layout, so findViewHolderForAdapterPosition
        // would return null without this step.
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String count(TripDetailActivity detail, int tab, int id) {
        TextView view = ((TabHost) detail.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(tab).findViewById(id);
        // Returns "-" for a hidden badge, so a hidden count and a shown "0" can be told apart.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    @Test
    public void detailShowsTripTabsAndProposal() {
        TripDetailActivity detail = openDetail("bernd");
        assertEquals("bernd to work", detail.getSupportActionBar().getTitle().toString());
        View header = detail.findViewById(R.id.trip_detail_root);
        assertEquals("07:00", ((TextView) header.findViewById(R.id.start_departure)).getText().toString());
        assertEquals("07:40", ((TextView) header.findViewById(R.id.finish_arrival)).getText().toString());
        assertEquals("Home 1, Wolfsburg", ((TextView) header.findViewById(R.id.start_address)).getText().toString());
        // DAY_FLAG_0 with frequency 1 is summarised as weekly on Monday.
        assertEquals("Wöchentlich: Mo", ((TextView) header.findViewById(R.id.trip_summary)).getText().toString());
        // a one-way trip: no return rows
        assertEquals(View.GONE, header.findViewById(R.id.finish_departure).getVisibility());
        TabHost tabs = detail.findViewById(R.id.tabHost);
        // The detail opens on the proposals tab.
        assertEquals("proposal", tabs.getCurrentTabTag());
        RecyclerView proposals = detail.findViewById(R.id.recommends);
        TestSupport.waitFor(() -> proposals.getAdapter() != null);
        // one match, shown as red badge; no requests and no carpools
        assertEquals("1", count(detail, 0, R.id.count_new));
        // Tabs 1 and 2 show their total counts, both zero.
        assertEquals("0", count(detail, 1, R.id.count_all));
        assertEquals("0", count(detail, 2, R.id.count_all));
        assertEquals("Anna Berger", ((TextView) row(proposals, 0).findViewById(R.id.company_name)).getText().toString());
        // no badge on a proposal row
        assertEquals(View.GONE, row(proposals, 0).findViewById(R.id.company_icon).getVisibility());
    }

    /** Picks the menu item and says yes in the dialog that asks. */
    private static void confirm(TripDetailActivity detail, int item) {
        // Picks the item through onOptionsItemSelected, which opens a confirmation dialog instead
        // of acting at once.
        detail.onOptionsItemSelected(new RoboMenuItem(item));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deactivateAndActivateRedrawTheTabs() {
        TripDetailActivity detail = openDetail("bernd");
        TabHost tabs = detail.findViewById(R.id.tabHost);
        confirm(detail, R.id.deactivate_trip);
        // Deactivating disables the proposals tab, so the screen switches to the "company" tab.
        TestSupport.waitFor(() -> "company".equals(tabs.getCurrentTabTag()));
        assertFalse(detail.trip.isActive());
        assertFalse(tabs.getTabWidget().getChildTabViewAt(0).isEnabled());
        // An inactive trip shows its proposal count as a total of zero instead of a new badge.
        assertEquals("0", count(detail, 0, R.id.count_all));

        confirm(detail, R.id.activate_trip);
        // Reactivation enables the proposals tab again, and the match comes back as new.
        TestSupport.waitFor(() -> tabs.getTabWidget().getChildTabViewAt(0).isEnabled());
        assertTrue(detail.trip.isActive());
        assertEquals("1", count(detail, 0, R.id.count_new));

        // the server restarts and so forgets the session: the save reports the timeout and logs out
        BackendStub.start().stop();
        // Starts a fresh server, which holds no session for the logged-in user.
        BackendStub.start();
        confirm(detail, R.id.deactivate_trip);
        // Runs the work posted to the main looper, then waits for the dataStore task to finish
        // before reading the dialog it shows.
        ShadowLooper.idleMainLooper();
        TestSupport.waitFor(() -> detail.dataStore.getStatus() == AsyncTask.Status.FINISHED);
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        // The failure dialog reports the lost session as a timeout.
        assertEquals(detail.getString(R.string.session_timed_out), shadowOf(failure).getTitle().toString());
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the timeout starts LogoutActivity.
        assertEquals(LogoutActivity.class.getName(), TestSupport.nextStarted(detail).getComponent().getClassName());
    }

    @Test
    public void deleteAsksThenReturnsToTheListWithoutTheTrip() {
        TripDetailActivity detail = openDetail("bernd");
        confirm(detail, R.id.action_delete_trip);
        // The screen finishes once the delete has gone through.
        TestSupport.waitFor(detail::isFinishing);
        TripsOverviewActivity overview = TestSupport.launch(TripsOverviewActivity.class, new Intent());
        // The deleted trip was the user's only one, so a new overview shows its empty-list view.
        TestSupport.waitFor(() -> overview.findViewById(R.id.no_trips).getVisibility() == View.VISIBLE);
    }

    /** Opens the proposal in the given row of the user's proposals tab. */
    private static ProposalActivity openProposal(String user, int position) {
        TripDetailActivity detail = openDetail(user);
        RecyclerView proposals = detail.findViewById(R.id.recommends);
        TestSupport.waitFor(() -> proposals.getAdapter() != null);
        // The position selects the proposal, since rows follow the order of the proposals list.
        row(proposals, position).performClick();
        return TestSupport.launch(ProposalActivity.class, TestSupport.nextStarted(detail));
    }

    /** Types the message into the request dialog and sends it; the proposal screen closes. */
    private static void send(ProposalActivity proposal, Dialog dialog, String message) {
        ((EditText) dialog.findViewById(R.id.message_text)).setText(message);
        // The send button is enabled only once the message has text.
        assertTrue(dialog.findViewById(R.id.add_car_button).isEnabled());
        dialog.findViewById(R.id.add_car_button).performClick();
        // The proposal screen finishes only after the request has been sent.
        TestSupport.waitFor(proposal::isFinishing);
    }

    @Test
    public void proposalShowsRoutesAndStopThenSendsRequest() throws Exception {
        ProposalActivity proposal = openProposal("bernd", 0);
        assertEquals("Anna Berger", ((TextView) proposal.findViewById(R.id.team_name)).getText().toString());
        // anna has no photo: the default picture shows
        assertNotNull(((ImageView) proposal.findViewById(R.id.team_icon)).getDrawable());
        // getMap returns the map at once, so markers can be read right after loading.
        GoogleMap map = ((SupportMapFragment) proposal.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // anna's route and bernd's own, two stops each
        TestSupport.waitFor(() -> map.getMarkers().size() == 4);
        View send = proposal.findViewById(R.id.send_request_btn);
        // Marker 0 is the driver's start and shows the driver's name and 07:00 departure. The send
        // button is hidden while a stop's info is open.
        map.performMarkerClick(map.getMarkers().get(0));
        assertEquals(View.VISIBLE, proposal.findViewById(R.id.marker_info).getVisibility());
        assertEquals("Anna Berger", ((TextView) proposal.findViewById(R.id.stop_name)).getText().toString());
        assertEquals("07:00", ((TextView) proposal.findViewById(R.id.stop_time)).getText().toString());
        assertEquals(View.GONE, send.getVisibility());
        // A click on the map away from any marker closes the stop info.
        map.performMapClick(new LatLng(52.0, 10.0));
        assertEquals(View.GONE, proposal.findViewById(R.id.marker_info).getVisibility());
        // bernd's own start stop shows its info too
        map.performMarkerClick(map.getMarkers().get(2));
        assertEquals(View.VISIBLE, proposal.findViewById(R.id.marker_info).getVisibility());
        assertEquals("Bernd Kaiser", ((TextView) proposal.findViewById(R.id.stop_name)).getText().toString());
        // The info is closed again so that the send button shows for the next step.
        map.performMapClick(new LatLng(52.0, 10.0));

        send.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView sendButton = dialog.findViewById(R.id.add_car_button);
        // an empty message sends nothing and keeps the dialog open
        assertEquals(proposal.getResources().getColor(R.color.vwag_grey_70), sendButton.getCurrentTextColor());
        sendButton.performClick();
        // Clicking it anyway sends nothing and leaves the dialog open.
        assertTrue(dialog.isShowing());
        send(proposal, dialog, "Mitfahren am Montag?");

        // anna's trip lists the one request, a CREATE_CARPOOL from bernd's trip
        TripDetailActivity annas = openDetail("anna");
        // The driver's requests tab shows one new request as a badge.
        assertEquals("1", count(annas, 1, R.id.count_new));
        ((TabHost) annas.findViewById(R.id.tabHost)).setCurrentTabByTag("request");
        // The requests list reuses the recommends view and gets its adapter only once loaded.
        TestSupport.waitFor(() -> ((RecyclerView) annas.findViewById(R.id.recommends)).getAdapter() != null);
        View request = row(annas.findViewById(R.id.recommends), 0);
        assertEquals("Bernd Kaiser", ((TextView) request.findViewById(R.id.company_name)).getText().toString());
        // The request row carries the message typed in the proposal dialog.
        assertEquals("Mitfahren am Montag?", ((TextView) request.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void requestSentWithServerDownKeepsTheProposalOpen() {
        ProposalActivity proposal = openProposal("bernd", 0);
        proposal.findViewById(R.id.send_request_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message_text)).setText("Mitfahren am Montag?");
        // With no server answering, the send fails and the failure dialog is shown.
        BackendStub.start().stop();
        dialog.findViewById(R.id.add_car_button).performClick();
        TestSupport.confirmFailure(proposal);
        // After the failure is confirmed the proposal stays open, so the request can be sent
        // again.
        assertFalse(proposal.isFinishing());
    }

    @Test
    public void carpoolProposalShowsItsFiguresAndAsksToJoin() throws Exception {
        // bernd asks anna, and anna makes the carpool as her accept screen does
        TestSupport.login("bernd");
        CarpoolMessage ask = new CarpoolMessage();
        // A CREATE_CARPOOL message from bernd's trip to anna's trip is what the driver sees as a
        // request.
        ask.setType(MessageType.CREATE_CARPOOL);
        ask.setText("Zusammen?");
        ask.setFromTripSearchId(berndTrip);
        ask.setTripSearchId(annaTrip);
        UserService.getInstance().sendMessage(ask);
        TestSupport.login("anna");
        // The request comes from the driver's request list, logged in as anna.
        Carpool request = (Carpool) RequestRepository.getInstance().getTripSearchRequests(annaTrip).get(0);
        // The requester is loaded before the carpool is submitted.
        request.loadRequester();
        Trip carpool = new Trip();
        carpool.setName("Werkspool");
        carpool.setStartDate("2.3.2026");
        carpool.setDays(TripSearch.DAY_FLAG_0);
        carpool.setFrequency(1);
        // open for new members
        carpool.setOpen(true);
        carpool.setDuration(12);
        // Duration is shown in minutes ("12 min" below); the distance is stored with the carpool.
        carpool.setDistance(9000);
        carpool.setLocation(new Location(address(52.43, 10.79, "Werk")));
        // Submitting the request together with the trip creates the carpool on the server.
        CarpoolService.getInstance().submitCarpoolRequest(request, carpool);

        // carla's proposals: anna's trip, then the carpool
        saveTrip("carla", DriverRole.ROLE_PASSENGER, TripSearch.DAY_FLAG_0);
        // Position 1 is the carpool, since the driver's trip is listed first.
        ProposalActivity proposal = openProposal("carla", 1);
        assertEquals("Werkspool", ((TextView) proposal.findViewById(R.id.team_name)).getText().toString());
        // Only carpool proposals show the parameter panel with duration and distance.
        assertEquals(View.VISIBLE, proposal.findViewById(R.id.proposal_param).getVisibility());
        assertEquals("12 min", ((TextView) proposal.findViewById(R.id.duration)).getText().toString());
        proposal.findViewById(R.id.send_request_btn).performClick();
        send(proposal, ShadowDialog.getLatestDialog(), "Darf ich mit?");
        // pendingProposal still holds the proposal opened last, whose trip id is the carpool's id.
        long carpoolId = ProposalActivity.pendingProposal.getTrip().getId();
        List joins = RequestRepository.getInstance().getCarpoolRequests(carpoolId);
        assertEquals(1, joins.size());
        // The join request is stored against the carpool with the typed message.
        assertEquals("Darf ich mit?", ((Carpool) joins.get(0)).getMessage());
    }

    @Test
    public void routeSumsItsLegsAndRoundsTheMinutesOnce() {
        // A one-element array lets the callback lambda store the result, since lambdas can only
        // capture effectively final locals.
        RouteSummary[] route = new RouteSummary[1];
        DirectionsTask task = new DirectionsTask(RuntimeEnvironment.getApplication());
        task.setCallback((tag, result) -> route[0] = (RouteSummary) result);
        // two straight legs of 1250 m, 90 s each at the stand-in's 50 km/h
        List<Ride> stops = new ArrayList<>();
        // Latitudes 0.01124 degrees apart are about 1250 m, so two legs total 2500 m.
        for (double lat : new double[] {52.40, 52.41124, 52.42248}) {
            stops.add(new Ride(new Location(address(lat, 10.7, "Stop")), null));
        }
        task.setStops(stops);
        task.execute();
        TestSupport.waitFor(() -> route[0] != null);
        assertEquals(2500, route[0].getTotalDistance());
        // 90 + 90 s summed gives 180 s, which is 3 min. Rounding each leg first (1.5 to 2 min)
        // would give 4.
        assertEquals(3, route[0].getTotalDuration());
        // One segment per pair of stops.
        assertEquals(2, route[0].getSegments().size());

        // without the directions service the route has its stops only, no earlier answer's legs
        BackendStub.start().stop();
        // Cleared so that the wait below only passes on the new task's answer.
        route[0] = null;
        // A new task is built because an AsyncTask instance can be executed only once.
        task = new DirectionsTask(RuntimeEnvironment.getApplication());
        task.setCallback((tag, result) -> route[0] = (RouteSummary) result);
        task.setStops(stops);
        task.execute();
        TestSupport.waitFor(() -> route[0] != null);
        // With the directions service down, no leg is counted and the distance is 0.
        assertEquals(0, route[0].getTotalDistance());
        // The route still holds all three stops as waypoints.
        assertEquals(3, route[0].getWaypoints().size());
    }
}
