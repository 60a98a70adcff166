/*
 * Tests the request review that turns one user's CREATE_CARPOOL request into a carpool. Its static
 * helpers build trips, requests and list rows the way the app's forms do, and CompanyMapTest
 * reuses them for its own setup. A test saves two trips, opens the review from anna's trip detail
 * and waits for its routes. It then either accepts into CompanyFrequencyActivity or declines.
 * Finally it checks the carpool, the requests and the active trip that the backend reports. The
 * review hands the draft carpool and trip to the form through static fields, so a test can read or
 * change them between the two screens.
 */
package de.daldazo.mobile.mfa.company;

import static de.daldazo.mobile.mfa.model.DriverRole.ROLE_BOTH;
import static de.daldazo.mobile.mfa.model.DriverRole.ROLE_DRIVER;
import static de.daldazo.mobile.mfa.model.DriverRole.ROLE_PASSENGER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.TestSupport;
import de.daldazo.mobile.mfa.model.CarpoolMessage;
import de.daldazo.mobile.mfa.model.DriverRole;
import de.daldazo.mobile.mfa.model.Location;
import de.daldazo.mobile.mfa.model.MessageType;
import de.daldazo.mobile.mfa.model.Ride;
import de.daldazo.mobile.mfa.model.Trip;
import de.daldazo.mobile.mfa.model.TripSearch;
import de.daldazo.mobile.mfa.service.ActiveTripManager;
import de.daldazo.mobile.mfa.service.CarpoolService;
import de.daldazo.mobile.mfa.service.RequestRepository;
import de.daldazo.mobile.mfa.service.UserService;
import de.daldazo.mobile.mfa.trips.TripDetailActivity;

/**
 * Issue 14: bernd's CREATE_CARPOOL request to anna's trip, reviewed on the requests tab of her
 * trip, accepted into a new carpool or declined.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyRequestTest {
    /**
     * Latitude and longitude pairs: two homes and the shared destination.
     */
    static final double[] HOME_A = {52.40, 10.70}, HOME_B = {52.35, 10.75}, PLANT = {52.43, 10.79};

    @Before
    public void setUp() {
        TestSupport.freshBackend();
    }

    /** Saves a trip of the user who is logged in, as the trip form does, and returns its id. */
    static long saveTrip(String name, DriverRole role, long carId, double[] from, double[] to, boolean back) throws Exception {
        // The outward times are 07:00 to 08:00, and 16:00 to 17:00 back only when back is true, on
        // a single day flag.
        TripSearch trip = new TripSearch(null, null, "07:00", "08:00", back ? "16:00" : null, back ? "17:00" : null, 0, 1, TripSearch.DAY_FLAG_0);
        trip.setName(name);
        trip.setRole(role);
        trip.setReturnJourney(back);
        trip.setCarId(carId);
        trip.setEndpoints(place(from), place(to));
        ActiveTripManager manager = ActiveTripManager.getInstance();
        // The trip is saved for the logged-in user. After reloading, it is found by name, so names
        // must be unique for that user, and a missing trip fails the test.
        assertTrue(manager.saveTrip(UserService.getUserId(), trip, true));
        manager.loadTrips(true);
        for (Object t : manager.getTrips(false)) {
            if (name.equals(((TripSearch) t).getName())) {
                return ((TripSearch) t).getTripId();
            }
        }
        throw new AssertionError("trip not saved: " + name);
    }

    static Location place(double[] at) {
        Location location = new Location();
        location.setLatitude(at[0]);
        location.setLongitude(at[1]);
        // Street and city are fixed; the tests compare only latitudes.
        location.setStreet("Str");
        location.setCity("Wolfsburg");
        return location;
    }

    /**
     * Either tripSearch or carpool names the target and the other stays null: a trip for
     * CREATE_CARPOOL, a carpool for JOIN_CARPOOL.
     */
    static void sendRequest(MessageType type, long from, Long tripSearch, Long carpool) {
        CarpoolMessage message = new CarpoolMessage();
        message.setType(type);
        message.setText("Fahren wir zusammen?");
        message.setFromTripSearchId(from);
        message.setTripSearchId(tripSearch);
        message.setCarpoolId(carpool);
        UserService.getInstance().sendMessage(message);
    }

    /** Anna's trip and bernd's request to it; anna is logged in at the end. Returns both trip ids. */
    static long[] requestToAnna(DriverRole annaRole, DriverRole berndRole, double[] berndHome, boolean back) throws Exception {
        // Anna uses car 21 and bernd car 22. Only anna's trip can have a return leg, since bernd's
        // is always saved without one.
        TestSupport.login("anna");
        long anna = saveTrip("Anna", annaRole, 21, HOME_A, PLANT, back);
        TestSupport.login("bernd");
        long bernd = saveTrip("Bernd", berndRole, 22, berndHome, PLANT, false);
        sendRequest(MessageType.CREATE_CARPOOL, bernd, anna, null);
        TestSupport.login("anna");
        return new long[] {anna, bernd};
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared on the exact runtime class, not inherited
            // ones. Any reflection failure becomes an AssertionError, so the test fails at that
            // point.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays out a list and returns its row. */
    static View row(View list, int index) {
        RecyclerView recycler = (RecyclerView) list;
        // Waits until the adapter has more items than index. It then measures and lays out at 1080
        // by 1920 so the recycler creates its child views. The row must fit on that screen for
        // getChildAt to return it.
        TestSupport.waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > index);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.getChildAt(index);
    }

    /** Opens the requests tab of the trip, checks bernd's row and taps it: the review opens. */
    static CompanyRequestActivity openReview(long tripId) {
        TripDetailActivity detail = TestSupport.launch(TripDetailActivity.class,
                new Intent().putExtra("tripId", tripId).putExtra("tag", "request"));
        // The fragment and its view both arrive asynchronously, so both are awaited before the
        // list is read.
        TestSupport.waitFor(() -> detail.getFragmentManager().findFragmentByTag("request") != null
                && detail.getFragmentManager().findFragmentByTag("request").getView() != null);
        View tab = detail.getFragmentManager().findFragmentByTag("request").getView();
        View row = row(tab.findViewById(R.id.recommends), 0);
        assertEquals("Bernd Kaiser", ((TextView) row.findViewById(R.id.company_name)).getText().toString());
        assertEquals("Fahren wir zusammen?", ((TextView) row.findViewById(R.id.message)).getText().toString());
        row.performClick();
        Intent review = TestSupport.nextStarted(detail);
        // Opened from a trip, the review runs in MODE TRIP. Its map route and both computed routes
        // are awaited before it is returned.
        assertEquals("TRIP", review.getStringExtra("MODE"));
        CompanyRequestActivity activity = TestSupport.launch(CompanyRequestActivity.class, review);
        TestSupport.waitFor(() -> activity.route != null && field(activity, "requestRoute") != null
                && field(activity, "optimumRoute") != null);
        return activity;
    }

    static Activity save(Activity form) {
        // Returns the form so that callers can chain a wait on it.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        return form;
    }

    @Test
    public void acceptCreatesTheCarpoolForBoth() throws Exception {
        long[] trips = requestToAnna(ROLE_DRIVER, ROLE_PASSENGER, HOME_B, true);
        CompanyRequestActivity review = openReview(trips[0]);
        // With a return leg, the draft carpool's return leg points back at anna's trip.
        assertEquals(trips[0], CompanyRequestActivity.pendingCarpool.getReturnLeg().getTripId());
        // bernd has no photo, nor has the new carpool: the default picture shows
        assertNotNull(((ImageView) review.findViewById(R.id.avatar_icon)).getDrawable());
        List<Marker> markers = ((MapFragment) review.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers();
        assertFalse(markers.isEmpty());
        review.map.performMarkerClick(markers.get(0));
        assertEquals(View.VISIBLE, review.findViewById(R.id.marker_info).getVisibility());

        review.findViewById(R.id.next_btn).performClick();
        review.findViewById(R.id.request_accepted_btn).performClick();
        Intent next = TestSupport.nextStarted(review);
        // The form is started with an int MODE of 1, while the edit case in CompanyMapTest uses 2.
        assertEquals(1, next.getIntExtra("MODE", 0));
        // anna drives: her start first, then bernd's
        List waypoints = CompanyFrequencyActivity.pendingCompany.getWaypoints();
        assertEquals(HOME_A[0], ((Ride) waypoints.get(0)).getLocation().getLatitude(), 1e-6);
        assertEquals(HOME_B[0], ((Ride) waypoints.get(1)).getLocation().getLatitude(), 1e-6);

        CompanyFrequencyActivity form = TestSupport.launch(CompanyFrequencyActivity.class, next);
        EditText name = form.findViewById(R.id.company_name_edit);
        // The default name joins the two members' initials and surnames with a hyphen, and the
        // default team picture is set.
        assertEquals("A.Berger-B.Kaiser", name.getText().toString());
        assertNotNull(((ImageView) form.findViewById(R.id.team_icon)).getDrawable());
        name.setText("Werkspool");
        save(form);
        TestSupport.waitFor(form::isFinishing);
        // Saving finishes the form and opens the trip detail on its company tab, and anna's active
        // trip is cleared.
        Intent detail = TestSupport.nextStarted(form);
        assertEquals("company", detail.getStringExtra("tag"));
        assertNull(ActiveTripManager.getInstance().getActiveTrip());

        // User 11 has exactly one carpool, with two members and a return journey. The request is
        // used up, and bernd, user 12, finds the carpool too.
        List carpools = CarpoolService.getInstance().loadUserCarpools(11);
        assertEquals(1, carpools.size());
        Trip carpool = (Trip) carpools.get(0);
        assertEquals("Werkspool", carpool.getName());
        assertEquals(2, carpool.getMemberCount());
        assertTrue(carpool.hasReturnJourney());
        assertEquals(1, CarpoolService.getInstance().searchCarpools(trips[0]).size());
        assertTrue(RequestRepository.getInstance().getTripSearchRequests(trips[0]).isEmpty());
        TestSupport.login("bernd");
        assertEquals(1, CarpoolService.getInstance().searchCarpools(trips[1]).size());
        assertEquals(1, CarpoolService.getInstance().loadUserCarpools(12).size());
    }

    @Test
    public void declineSendsDeclinedAndFinishesTheTrip() throws Exception {
        long[] trips = requestToAnna(ROLE_DRIVER, ROLE_PASSENGER, HOME_B, false);
        CompanyRequestActivity review = openReview(trips[0]);
        review.findViewById(R.id.next_btn).performClick();
        review.findViewById(R.id.request_refused_btn).performClick();
        // Declining finishes the review, clears the active trip, uses up the request and creates
        // no carpool.
        TestSupport.waitFor(review::isFinishing);
        assertNull(ActiveTripManager.getInstance().getActiveTrip());
        assertTrue(RequestRepository.getInstance().getTripSearchRequests(trips[0]).isEmpty());
        assertTrue(CarpoolService.getInstance().loadUserCarpools(11).isEmpty());
    }

    @Test
    public void emptyNameIsRefusedAndNothingSent() throws Exception {
        long[] trips = requestToAnna(ROLE_DRIVER, ROLE_PASSENGER, HOME_B, false);
        CompanyRequestActivity review = openReview(trips[0]);
        review.findViewById(R.id.next_btn).performClick();
        review.findViewById(R.id.request_accepted_btn).performClick();
        CompanyFrequencyActivity form = TestSupport.launch(CompanyFrequencyActivity.class, TestSupport.nextStarted(review));
        EditText name = form.findViewById(R.id.company_name_edit);
        name.setText("");
        save(form);
        // An empty name sets an error on the field, keeps the form open and sends nothing.
        assertNotNull(name.getError());
        assertFalse(form.isFinishing());
        assertTrue(CarpoolService.getInstance().loadUserCarpools(11).isEmpty());
    }

    @Test
    public void createWithoutPendingTripSavesAndCloses() throws Exception {
        long[] trips = requestToAnna(ROLE_DRIVER, ROLE_PASSENGER, HOME_B, false);
        CompanyRequestActivity review = openReview(trips[0]);
        review.findViewById(R.id.next_btn).performClick();
        review.findViewById(R.id.request_accepted_btn).performClick();
        Intent next = TestSupport.nextStarted(review);
        // The form must still save when the static pendingTrip is gone before it starts.
        CompanyFrequencyActivity.pendingTrip = null;
        CompanyFrequencyActivity form = TestSupport.launch(CompanyFrequencyActivity.class, next);
        ((EditText) form.findViewById(R.id.company_name_edit)).setText("Werkspool");
        form.findViewById(R.id.new_trip_day_1).performClick();
        save(form);
        TestSupport.waitFor(form::isFinishing);
        assertEquals(1, CarpoolService.getInstance().loadUserCarpools(11).size());
    }

    /** Both can drive to the same place: the shorter of the two orders wins, so bernd drives. */
    @Test
    public void bothCanDriveTakesTheShorterOrderWithoutReturnJourney() throws Exception {
        double[] farther = {52.30, 10.60};
        long[] trips = requestToAnna(ROLE_BOTH, ROLE_BOTH, farther, false);
        CompanyRequestActivity review = openReview(trips[0]);
        // The route of the second order must be ready before accepting, so that both orders can be
        // compared.
        TestSupport.waitFor(() -> field(review, "optimumSecondRoute") != null);
        review.findViewById(R.id.next_btn).performClick();
        review.findViewById(R.id.request_accepted_btn).performClick();
        Intent next = TestSupport.nextStarted(review);
        Trip created = CompanyFrequencyActivity.pendingCompany;
        // The draft's selected flag stays false, and bernd's farther home comes first, which makes
        // him the driver.
        assertFalse(created.selected);
        assertEquals(farther[0], ((Ride) created.getWaypoints().get(0)).getLocation().getLatitude(), 1e-6);
        Activity form = save(TestSupport.launch(CompanyFrequencyActivity.class, next));
        TestSupport.waitFor(form::isFinishing);
        Trip carpool = (Trip) CarpoolService.getInstance().loadUserCarpools(11).get(0);
        assertFalse(carpool.hasReturnJourney());
        // bernd's stop is the driver's
        assertEquals(12L, ((Ride) carpool.getWaypoints().get(0)).getPassenger().getPersonId().longValue());
    }
}
