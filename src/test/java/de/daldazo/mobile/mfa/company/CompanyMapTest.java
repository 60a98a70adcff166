/*
 * Drives the carpool screens against the stubbed backend, for a carpool of anna and bernd that has
 * carla's join request pending. setUp builds that state through the same services the screens use,
 * reusing CompanyRequestTest's helpers, and ends logged in as anna. open() passes the carpool to
 * CompanyMapActivity through its static pendingCompany before the activity is built. The tests tap
 * rows, markers and menu items and wait for the asynchronous loads. They then check both the views
 * and what the backend returns afterwards, including how each screen behaves once the server is
 * gone.
 */
package de.daldazo.mobile.mfa.company;

import static de.daldazo.mobile.mfa.company.CompanyRequestTest.HOME_B;
import static de.daldazo.mobile.mfa.company.CompanyRequestTest.PLANT;
import static de.daldazo.mobile.mfa.company.CompanyRequestTest.field;
import static de.daldazo.mobile.mfa.company.CompanyRequestTest.row;
import static de.daldazo.mobile.mfa.model.DriverRole.ROLE_BOTH;
import static de.daldazo.mobile.mfa.model.DriverRole.ROLE_PASSENGER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendStub;
import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.TestSupport;
import de.daldazo.mobile.mfa.common.DatePickerFragment;
import de.daldazo.mobile.mfa.common.MfaTextView;
import de.daldazo.mobile.mfa.model.Carpool;
import de.daldazo.mobile.mfa.model.MessageType;
import de.daldazo.mobile.mfa.model.Ride;
import de.daldazo.mobile.mfa.model.RouteSummary;
import de.daldazo.mobile.mfa.model.Trip;
import de.daldazo.mobile.mfa.model.TripSearch;
import de.daldazo.mobile.mfa.service.CarpoolService;
import de.daldazo.mobile.mfa.service.RequestRepository;

/**
 * Issue 15: the carpool of anna and bernd (bernd drives, both can), which carla asked to join.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyMapTest {
    /**
     * Id of the carpool as the backend stored it; it is used to look up the carpool's join
     * requests.
     */
    private long carpoolId;

    /** Sets up the carpool as the requests screen and the carpool form do, and carla's request. */
    @Before
    public void setUp() throws Exception {
        // Each test starts on a fresh backend, so the carpool built below is the only one.
        TestSupport.freshBackend();
        // Both users can drive and there is no return leg. Anna is logged in afterwards, so the
        // request read next is bernd's CREATE_CARPOOL to her trip.
        long[] trips = CompanyRequestTest.requestToAnna(ROLE_BOTH, ROLE_BOTH, HOME_B, false);
        Carpool request = (Carpool) RequestRepository.getInstance().getTripSearchRequests(trips[0]).get(0);
        // The fields the carpool form would fill are set by hand: one day flag, starting today,
        // with an outward and a return time window and the plant as its place.
        Trip carpool = CarpoolService.getInstance().createCarpool(new RouteSummary(), null, false);
        carpool.setName("Werkspool");
        carpool.setOpen(true);
        carpool.setDays(TripSearch.DAY_FLAG_0);
        carpool.setStartDate(DatePickerFragment.getTodayString());
        carpool.setFrequency(1);
        carpool.setLocation(CompanyRequestTest.place(PLANT));
        carpool.setStartLabel("07:00");
        carpool.setEndLabel("08:00");
        carpool.setReturnJourney(true);
        carpool.setReturnStartLabel("16:00");
        carpool.setReturnEndLabel("17:00");
        // The carpool built from bernd's request is submitted. Its id is then read back as user
        // 11's first carpool, which is the only one on a fresh backend.
        CarpoolService.getInstance().submitCarpoolRequest(request, carpool);
        carpoolId = ((Trip) CarpoolService.getInstance().loadUserCarpools(11).get(0)).getId();

        TestSupport.login("carla");
        // Carla's passenger trip ends at the same plant. Her JOIN_CARPOOL request names the
        // carpool, not a trip search. Logging in as anna again means every test starts as a member
        // with one new request.
        long carla = CompanyRequestTest.saveTrip("Carla", ROLE_PASSENGER, 0, new double[] {52.41, 10.74}, PLANT, false);
        CompanyRequestTest.sendRequest(MessageType.JOIN_CARPOOL, carla, null, carpoolId);
        TestSupport.login("anna");
    }

    /**
     * Returns the user's first carpool, or null when the user belongs to none; in these tests a
     * user has at most one.
     */
    private static Trip carpool(long user) throws Exception {
        List carpools = CarpoolService.getInstance().loadUserCarpools(user);
        return carpools.isEmpty() ? null : (Trip) carpools.get(0);
    }

    private static ActivityController<CompanyMapActivity> open(String tag) throws Exception {
        // The activity reads the carpool from this static field, so it must be set before setup()
        // runs onCreate. The lookup always goes through user 11, even when bernd is the one logged
        // in.
        CompanyMapActivity.pendingCompany = carpool(11);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CompanyMapActivity.class);
        // A null tag sends no tag extra at all, while "request" opens the join-requests tab.
        ActivityController<CompanyMapActivity> controller = Robolectric.buildActivity(CompanyMapActivity.class,
                tag == null ? intent : intent.putExtra("tag", tag)).setup();
        // Blocks until CarpoolService reports a pending search; the tests take this as the screen
        // having loaded its data.
        TestSupport.waitFor(() -> CarpoolService.getPendingSearch() != null);
        return controller;
    }

    @Test
    public void listShowsTheCarpoolAndOpensItsScreen() {
        CompanyActivity list = TestSupport.launch(CompanyActivity.class, new Intent());
        View row = row(list.findViewById(R.id.company), 0);
        assertEquals("Werkspool", ((TextView) row.findViewById(R.id.company_name)).getText().toString());
        // Two members, anna and bernd, and one new request, which is carla's.
        assertEquals("2", ((TextView) row.findViewById(R.id.member_count)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.count_new)).getText().toString());
        row.performClick();
        assertEquals(CompanyMapActivity.class.getName(), TestSupport.nextStarted(list).getComponent().getClassName());
        // Tapping the icon opens the same screen, but on its requests tab.
        row.findViewById(R.id.company_icon).performClick();
        assertEquals("request", TestSupport.nextStarted(list).getStringExtra("tag"));

        // Carla is not a member yet, so once her list has loaded it shows the empty view.
        TestSupport.login("carla");
        CompanyActivity empty = TestSupport.launch(CompanyActivity.class, new Intent());
        TestSupport.waitFor(() -> empty.findViewById(R.id.no_company).getVisibility() == View.VISIBLE);
    }

    @Test
    public void setMeAsDriverSendsTheNewOrder() throws Exception {
        CompanyMapActivity screen = open(null).get();
        CompanyMapFragment map = (CompanyMapFragment) screen.getFragmentManager().findFragmentByTag("map");
        // With three markers placed, clicking the first shows the info panel. A click on the map
        // away from any marker must leave the set-driver button visible.
        assertEquals(3, map.googleMap.getMarkers().size());
        map.googleMap.performMarkerClick(map.googleMap.getMarkers().get(0));
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.marker_info).getVisibility());
        map.googleMap.performMapClick(null);
        assertEquals(View.VISIBLE, map.setDriverButton.getVisibility());
        // Choosing oneself as driver and saving sends the new stop order. While that request runs,
        // the button is hidden.
        map.setDriverButton.performClick();
        map.getView().findViewById(R.id.save_driver_btn).performClick();
        TestSupport.waitFor(() -> Boolean.TRUE.equals(field(map, "requestPending")));
        assertEquals(View.GONE, map.setDriverButton.getVisibility());
        // The first waypoint is the driver's stop. Its passenger being user 11 shows that anna's
        // new order reached the server.
        Ride first = (Ride) carpool(11).getWaypoints().get(0);
        assertEquals(11L, first.getPassenger().getPersonId().longValue());
    }

    @Test
    public void acceptJoinRequestReloadsTheCarpool() throws Exception {
        CompanyMapActivity screen = open("request").get();
        View tab = screen.getFragmentManager().findFragmentByTag("request").getView();
        View row = row(tab.findViewById(R.id.recommends), 0);
        assertEquals("Carla Neumann", ((TextView) row.findViewById(R.id.company_name)).getText().toString());
        row.performClick();
        // The review is started for a result, with request code 100 and MODE COMPANY, unlike the
        // TRIP mode used from a trip's requests tab.
        ShadowActivity.IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals("COMPANY", started.intent.getStringExtra("MODE"));
        CompanyRequestActivity review = TestSupport.launch(CompanyRequestActivity.class, started.intent);
        TestSupport.waitFor(() -> field(review, "optimumRoute") != null && field(review, "requestRoute") != null);
        review.findViewById(R.id.next_btn).performClick();
        review.findViewById(R.id.request_accepted_btn).performClick();
        // Accepting finishes the review with result code 99. Handing that result back to the map
        // screen makes it reload, so its header then shows three members.
        TestSupport.waitFor(review::isFinishing);
        assertEquals(99, shadowOf(review).getResultCode());
        shadowOf(screen).receiveResult(started.intent, 99, new Intent());
        assertEquals("3", ((TextView) screen.findViewById(R.id.company_header).findViewById(R.id.member_count)).getText().toString());
        // Carla, user 13, now sees the carpool with all three members.
        assertEquals(3, carpool(13).getMemberCount());
    }

    @Test
    public void declineJoinRequestSendsDeclined() throws Exception {
        CompanyMapActivity screen = open("request").get();
        View tab = screen.getFragmentManager().findFragmentByTag("request").getView();
        row(tab.findViewById(R.id.recommends), 0).performClick();
        CompanyRequestActivity review = TestSupport.launch(CompanyRequestActivity.class, TestSupport.nextStarted(screen));
        review.findViewById(R.id.next_btn).performClick();
        review.findViewById(R.id.request_refused_btn).performClick();
        TestSupport.waitFor(review::isFinishing);
        // Declining finishes the review with result code 98 and removes carla's request from the
        // carpool.
        assertEquals(98, shadowOf(review).getResultCode());
        assertTrue(RequestRepository.getInstance().getCarpoolRequests(carpoolId).isEmpty());
    }

    @Test
    public void leaveDeletesMyStop() throws Exception {
        CompanyMapActivity screen = open(null).get();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.company_leave));
        TestSupport.waitFor(screen::isFinishing);
        // Anna, user 11, belongs to no carpool after leaving, and bernd's carpool keeps him as its
        // only member.
        assertEquals(null, carpool(11));
        TestSupport.login("bernd");
        assertEquals(1, carpool(12).getMemberCount());
    }

    @Test
    public void serverDownKeepsReviewFormAndCarpoolOpen() throws Exception {
        // The review and the edit form are both opened while the server still answers, so their
        // data is loaded before the outage.
        CompanyMapActivity screen = open("request").get();
        View tab = screen.getFragmentManager().findFragmentByTag("request").getView();
        row(tab.findViewById(R.id.recommends), 0).performClick();
        CompanyRequestActivity review = TestSupport.launch(CompanyRequestActivity.class, TestSupport.nextStarted(screen));
        TestSupport.waitFor(() -> field(review, "optimumRoute") != null && field(review, "requestRoute") != null);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.company_edit));
        CompanyFrequencyActivity form = TestSupport.launch(CompanyFrequencyActivity.class, TestSupport.nextStarted(screen));
        // From here no server answers. Each of the four actions below must show the failure, which
        // confirmFailure checks, and must leave its screen open.
        BackendStub.start().stop();

        review.findViewById(R.id.next_btn).performClick();
        review.findViewById(R.id.request_accepted_btn).performClick();
        TestSupport.confirmFailure(review);
        assertFalse(review.isFinishing());
        review.findViewById(R.id.request_refused_btn).performClick();
        TestSupport.confirmFailure(review);
        assertFalse(review.isFinishing());
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        TestSupport.confirmFailure(form);
        assertFalse(form.isFinishing());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.company_leave));
        TestSupport.confirmFailure(screen);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void editWithoutWaypointsSaves() throws Exception {
        Trip trip = carpool(11);
        trip.setWaypoints(null);
        CompanyFrequencyActivity.pendingCompany = trip;
        CompanyFrequencyActivity form = TestSupport.launch(CompanyFrequencyActivity.class, new Intent().putExtra("MODE", 2));
        ((EditText) form.findViewById(R.id.company_name_edit)).setText("Spätschicht");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        TestSupport.waitFor(form::isFinishing);
        assertEquals("Spätschicht", carpool(11).getName());
    }

    @Test
    public void memberEditSavesBothLegsAndShowsTheChange() throws Exception {
        // bernd, a member who did not create the carpool, edits it and its return leg
        TestSupport.login("bernd");
        ActivityController<CompanyMapActivity> controller = open(null);
        CompanyMapActivity screen = controller.get();
        // Bernd is a member but not the creator, and the form opens already filled with the
        // carpool's name.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.company_edit));
        CompanyFrequencyActivity form = TestSupport.launch(CompanyFrequencyActivity.class, TestSupport.nextStarted(screen));
        EditText name = form.findViewById(R.id.company_name_edit);
        assertEquals("Werkspool", name.getText().toString());
        name.setText("Frühschicht");
        // The new_trip_day_3 toggle adds DAY_FLAG_2 to the existing DAY_FLAG_0, as the days assert
        // below shows. The return departure becomes 16:30.
        form.findViewById(R.id.new_trip_day_3).performClick();
        ((MfaTextView) form.findViewById(R.id.trip_finish_departure)).setText("16:30");
        // An 8 by 8 PNG is served from a content URI. The add-photo tap starts a picker, and its
        // result carries that URI, so saving uploads the picture and the carpool gets an image id
        // above zero.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri logo = Uri.parse("content://photos/logo.png");
        shadowOf(form.getContentResolver()).registerInputStream(logo, new ByteArrayInputStream(png.toByteArray()));
        form.findViewById(R.id.add_photo_btn).performClick();
        shadowOf(form).receiveResult(shadowOf(form).peekNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(logo));
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        TestSupport.waitFor(form::isFinishing);
        // Pausing and resuming the screen makes it show the new name without reopening it.
        controller.pause().resume();
        assertEquals("Frühschicht", ((TextView) screen.findViewById(R.id.team_name)).getText().toString());
        Trip saved = carpool(11);
        assertEquals("Frühschicht", saved.getName());
        assertEquals(TripSearch.DAY_FLAG_0 | TripSearch.DAY_FLAG_2, saved.getDays());
        assertTrue(saved.hasReturnJourney());
        assertEquals("16:30", saved.getReturnStartLabel());
        assertTrue(saved.getImageId() > 0);

        // with the server gone, saving with a photo reports the failure
        BackendStub.start().stop();
        // With no server, saveCarpoolWithImage reports the failure by returning false.
        assertFalse(CarpoolService.getInstance().saveCarpoolWithImage(saved,
                new BitmapDrawable(form.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), saved.getImageId()));
    }
}
