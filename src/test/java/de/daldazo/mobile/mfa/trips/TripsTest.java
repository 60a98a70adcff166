/*
 * Drives the trips screens end to end under Robolectric against a fresh backend. Each test opens
 * the overview logged in, opens the new-trip form from its add button, fills it through the real
 * time, date and map pickers, and saves it. It then reads the stored trips back through
 * ActiveTripManager and through the overview's refreshed list. Address lookups go to FedGeocoder,
 * a Geocoder shadow that answers every query with one shared list; setUp empties that list and
 * pickAddress feeds it before each pick. The helpers depend on order: newForm before fill, fill
 * before saved, and pullToRefresh only once the stored trips differ from what the list shows.
 */
package de.daldazo.mobile.mfa.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStub;
import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.TestSupport;
import de.daldazo.mobile.mfa.common.MfaTextView;
import de.daldazo.mobile.mfa.common.NewCarDialog;
import de.daldazo.mobile.mfa.model.DriverRole;
import de.daldazo.mobile.mfa.model.TripSearch;
import de.daldazo.mobile.mfa.service.ActiveTripManager;
import de.daldazo.mobile.mfa.service.MfaClient;

/**
 * Registering FedGeocoder as a shadow makes every Geocoder call in this class answer from the fed
 * list rather than from the platform geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TripsTest.FedGeocoder.class)
public class TripsTest {

    /** The device's geocoder, answering with the addresses fed to it. */
    @Implements(Geocoder.class)
    public static class FedGeocoder {
        /**
         * Static and shared by both lookups and all tests, because Robolectric creates the shadow
         * instances itself; setUp clears it and pickAddress inserts at index 0, so the latest
         * address comes first.
         */
        static final List<Address> results = new ArrayList<>();

        /**
         * Coordinates and max are ignored and the list itself is returned, so every lookup gets
         * everything fed so far.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return results;
        }

        /**
         * The name searched for is ignored too, so a search and a map tap for the same fed address
         * get the same answer.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return results;
        }
    }

    private TripsOverviewActivity overview;

    @Before
    public void setUp() {
        // Every test starts from an empty backend and an empty geocoder, so no trip or address
        // carries over from another test.
        TestSupport.freshBackend();
        FedGeocoder.results.clear();
        overview = TestSupport.launch(TripsOverviewActivity.class, TestSupport.login("anna"));
        // Waiting for the empty-list view ensures the first load has finished, and that the fresh
        // backend holds no trips, before a test acts.
        TestSupport.waitFor(() -> overview.findViewById(R.id.no_trips).getVisibility() == View.VISIBLE);
    }

    /**
     * Fixed start and finish addresses; their coordinates are what a map tap sends in pickAddress.
     */
    private static final Address GIFHORN = address("Hauptstrasse 1", "38518 Gifhorn", "Gifhorn", 52.48, 10.55);
    private static final Address WOLFSBURG = address("Berliner Ring 2", "38440 Wolfsburg", "Wolfsburg", 52.43, 10.79);

    /**
     * The first two address lines are what the form shows, joined by a comma; the locality and
     * admin area are what the stored trip keeps as city and state.
     */
    private static Address address(String line, String town, String city, double lat, double lng) {
        Address a = new Address(Locale.GERMANY);
        a.setAddressLine(0, line);
        a.setAddressLine(1, town);
        a.setAddressLine(2, "Germany");
        a.setThoroughfare(line);
        a.setLocality(city);
        a.setAdminArea("Niedersachsen");
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    /**
     * Any id that is not an MfaTextView must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof MfaTextView ? ((MfaTextView) v).getText() : ((TextView) v).getText().toString();
    }

    private static void pickTime(NewTripActivity form, int id, int hour, int minute) {
        form.findViewById(id).performClick();
        // The click only schedules the picker fragment; executing pending transactions makes it
        // findable by its tag at once.
        form.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) form.getFragmentManager().findFragmentByTag("timePicker");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty field means the picked time has not arrived yet; the stored trip later reads
        // hour 7 and minute 15 as 07:15.
        TestSupport.waitFor(() -> !text(form, id).isEmpty());
        // Dismissing removes the fragment, so the next pickTime finds the new picker under the
        // same tag, not this one.
        picker.dismiss();
    }

    /** Opens the picker from the address field, lets it find the address and returns it to the form. */
    private static void pickAddress(NewTripActivity form, int fieldId, Address found, boolean search) {
        form.findViewById(fieldId).performClick();
        // The field starts MapAddressPicker for a result; the same intent builds the picker and
        // routes its result back to the form.
        Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
        ActivityController<MapAddressPicker> controller = Robolectric.buildActivity(MapAddressPicker.class, intent).setup();
        MapAddressPicker picker = controller.get();
        // Fed before the search or tap that starts the lookup; index 0 puts it ahead of any
        // address fed earlier in the test.
        FedGeocoder.results.add(0, found);
        if (search) {
            // A search reaches the running picker as a new ACTION_SEARCH intent whose query is the
            // address's first line.
            controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, found.getAddressLine(0)));
        } else {
            ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
                    .performMapClick(new LatLng(found.getLatitude(), found.getLongitude()));
        }
        // The test treats the store button's appearance as the sign that the lookup has answered,
        // and clicks it only then.
        View store = picker.findViewById(R.id.store_button);
        TestSupport.waitFor(() -> store.getVisibility() == View.VISIBLE);
        store.performClick();
        // The picker was built apart from the form, so its result code and data are handed to the
        // form's result handler by hand.
        shadowOf(form).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void save(NewTripActivity form) {
        // Calls the save handler directly with a fake menu item; whether the form then finishes
        // depends on its validation.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
    }
    /** Fills the form's required fields, the return times with back, the addresses found by search or map tap. */
    private static void fill(NewTripActivity form, String name, int role, boolean back, boolean search) {
        ((EditText) form.findViewById(R.id.new_trip_name)).setText(name);
        form.findViewById(role).performClick();
        // Only day_2 is chosen here; newTripIsPostedWithPickedValues adds day_4 and expects the
        // pair stored as DAY_FLAG_1 | DAY_FLAG_3.
        form.findViewById(R.id.new_trip_day_2).performClick();
        pickTime(form, R.id.new_trip_start_departure, 7, 15);
        pickTime(form, R.id.new_trip_finish_arrival, 7, 50);
        if (back) {
            // With back false the switcher is not touched, which
            // emptyRequiredFieldsAreRefusedAndNothingIsSent uses to leave the return journey on.
            form.findViewById(R.id.new_trip_back_switcher).performClick();
            pickTime(form, R.id.new_trip_finish_departure, 16, 30);
            pickTime(form, R.id.new_trip_start_arrival, 17, 5);
        }
        // Only the start honours search; the finish is always a map tap, so with search true both
        // picker paths run in one fill.
        pickAddress(form, R.id.new_trip_start_address, GIFHORN, search);
        pickAddress(form, R.id.new_trip_finish_address, WOLFSBURG, false);
    }

    private static void saved(NewTripActivity form) {
        save(form);
        // A form that finishes has accepted the trip; a refused form stays open, so saved is for
        // valid forms only.
        TestSupport.waitFor(form::isFinishing);
    }

    private NewTripActivity newForm() {
        overview.findViewById(R.id.add_trip_btn).performClick();
        // Robolectric does not start the activity the add button asks for, so the started intent
        // is taken and launched here.
        return TestSupport.launch(NewTripActivity.class, TestSupport.nextStarted(overview));
    }

    private List<TripSearch> reload() throws Exception {
        ActiveTripManager trips = ActiveTripManager.getInstance();
        trips.loadTrips(true);
        // The getTrips(false) list comes first, so when one trip is stored get(0) is that trip.
        List<TripSearch> all = new ArrayList<>(trips.getTrips(false));
        all.addAll(trips.getTrips(true));
        return all;
    }

    /** Pulls the overview's list down and returns the texts of its rows once they are laid out. */
    private List<String> pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) overview.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection and
        // called as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        RecyclerView list = (RecyclerView) overview.findViewById(R.id.trip_list);
        int before = list.getAdapter().getItemCount();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The wait needs the item count to change, so a refresh that leaves the count unchanged
        // never satisfies it.
        TestSupport.waitFor(() -> !swipe.isRefreshing() && list.getAdapter().getItemCount() != before);
        // Idling the main looper lets the RecyclerView lay out rows for the changed adapter, so
        // getChildCount sees them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = (TextView) row.findViewById(R.id.header_part);
            // Only laid-out children are read; header rows give their section title and trip rows
            // the company_name text, which the asserts expect to hold the trip's name.
            rows.add(header.getVisibility() == View.VISIBLE ? header.getText().toString()
                    : ((TextView) row.findViewById(R.id.company_name)).getText().toString());
        }
        return rows;
    }

    @Test
    public void overviewSplitsTripsByCarpoolAndOpensThem() throws Exception {
        assertEquals(overview.getString(R.string.no_trips), text(overview, R.id.no_trips));
        NewTripActivity form = newForm();
        fill(form, "Office", R.id.role_driver, false, false);
        saved(form);
        fill(form = newForm(), "Gym", R.id.role_passenger, false, false);
        saved(form);
        // The id is found by name, since the order of the reloaded trips is not relied on.
        long office = reload().stream().filter(t -> t.getName().equals("Office")).findFirst().get().getTripId();
        // One carpool naming Office as both driver and passenger search moves Office to the
        // with-sharers section, while Gym stays without.
        JSONObject carpool = new JSONObject().put("driverTripSearchId", office).put("passengerTripSearchId", office);
        assertTrue(MfaClient.post("aggr/carpool", new JSONObject().put("root", carpool)).isSuccess());

        // Rows are header, Gym, header, Office, so child 3, clicked next, is Office's row.
        assertEquals(Arrays.asList(overview.getString(R.string.trips_without_sharers), "Gym",
                overview.getString(R.string.trips_with_sharers), "Office"), pullToRefresh());
        ((RecyclerView) overview.findViewById(R.id.trip_list)).getChildAt(3).performClick();
        Intent detail = TestSupport.nextStarted(overview);
        assertEquals(TripDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The trip id travels as the long extra tripId; the default 0 would not match.
        assertEquals(office, detail.getLongExtra("tripId", 0));
    }

    @Test
    public void newTripIsPostedWithPickedValues() throws Exception {
        NewTripActivity form = newForm();
        // back and search both true: return times are filled and the start comes from a search,
        // the finish from a map tap.
        fill(form, "Office", R.id.role_driver, true, true);
        assertEquals("Hauptstrasse 1, 38518 Gifhorn", text(form, R.id.new_trip_start_address));
        // The spinner starts on a car the fresh backend already has; the saved trip stores it as
        // car id 21.
        assertEquals("VW Golf, silver", ((Spinner) form.findViewById(R.id.car_list)).getSelectedItem());
        form.findViewById(R.id.new_trip_day_4).performClick();
        ((Spinner) form.findViewById(R.id.new_trip_frequency)).setSelection(1);
        form.findViewById(R.id.new_trip_from_date).performClick();
        form.getFragmentManager().executePendingTransactions();
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) form.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // DatePicker months count from zero, so month 4 appears as 5 in the from-date field.
        date.updateDate(2030, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> text(form, R.id.new_trip_from_date).equals("6.5.2030"));
        saved(form);

        TripSearch trip = reload().get(0);
        assertEquals(DriverRole.ROLE_DRIVER, trip.getRole());
        assertEquals(21, trip.getCarId());
        // The clicked day_2 and day_4 come back as flags 1 and 3, and the row below shows them as
        // Di, Do.
        assertEquals(TripSearch.DAY_FLAG_1 | TripSearch.DAY_FLAG_3, trip.getDays());
        assertEquals(Arrays.asList("07:15", "07:50", "16:30", "17:05"),
                Arrays.asList(trip.getStartTime(), trip.getEndTime(), trip.getReturnStartTime(), trip.getReturnEndTime()));
        assertEquals("Niedersachsen", trip.getOrigin().getState());
        assertEquals("Wolfsburg", trip.getDestination().getCity());
        assertEquals(Arrays.asList(overview.getString(R.string.trips_without_sharers), "Office"), pullToRefresh());
        View row = ((RecyclerView) overview.findViewById(R.id.trip_list)).getChildAt(1);
        // start_arrival in the row shows the return arrival picked for new_trip_start_arrival.
        assertEquals("17:05", ((TextView) row.findViewById(R.id.start_arrival)).getText().toString());
        assertEquals("Alle 2 Wochen: Di, Do", ((TextView) row.findViewById(R.id.trip_summary)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.return_trip_icon).getVisibility());
    }

    @Test
    public void carSaveWithServerDownShowsFailureAndKeepsTheCars() {
        NewTripActivity form = newForm();
        Spinner cars = (Spinner) form.findViewById(R.id.car_list);
        int count = cars.getCount();
        // The spinner's last entry opens NewCarDialog, which ShadowDialog then returns as the
        // latest dialog.
        cars.setSelection(count - 1);
        NewCarDialog dialog = (NewCarDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.car_model)).setText("Seat Ibiza");
        // Starting and at once stopping the backend stub leaves no server to answer the add-car
        // request.
        BackendStub.start().stop();
        dialog.findViewById(R.id.add_car_button).performClick();
        TestSupport.confirmFailure(form);
        // A failed add leaves the spinner's entries unchanged.
        assertEquals(count, cars.getCount());
    }

    @Test
    public void editedTripIsSentWithItsReturnJourney() throws Exception {
        NewTripActivity form = newForm();
        // role_both keeps the car list enabled; back is on, so the return times 16:30 and 17:05
        // are stored.
        fill(form, "Office", R.id.role_both, true, false);
        // a second car, added from the car spinner's last entry, drives this trip
        Spinner cars = (Spinner) form.findViewById(R.id.car_list);
        cars.setSelection(cars.getCount() - 1);
        NewCarDialog dialog = (NewCarDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.car_model)).setText("Skoda Octavia, grau");
        dialog.findViewById(R.id.add_car_button).performClick();
        // The save below must wait until the new car is selected, or it would send the preselected
        // one.
        TestSupport.waitFor(() -> "Skoda Octavia, grau".equals(cars.getSelectedItem()));
        saved(form);
        TripSearch before = reload().get(0);
        assertTrue(before.getCarId() != 21);
        // The extra tripId makes the form load the stored trip for editing, as the following
        // asserts check field by field.
        form = TestSupport.launch(NewTripActivity.class, new Intent(overview, NewTripActivity.class).putExtra("tripId", before.getTripId()));
        assertTrue(((RadioButton) form.findViewById(R.id.role_both)).isChecked());
        assertEquals("Skoda Octavia, grau", ((Spinner) form.findViewById(R.id.car_list)).getSelectedItem());
        assertEquals("16:30", text(form, R.id.new_trip_finish_departure));
        ((EditText) form.findViewById(R.id.new_trip_name)).setText("Plant");
        // Only the name and the return arrival change; everything else comes from the loaded trip.
        pickTime(form, R.id.new_trip_start_arrival, 18, 0);
        saved(form);

        TripSearch trip = reload().get(0);
        assertEquals(before.getTripId(), trip.getTripId());
        assertEquals("18:00", trip.getReturnEndTime());
        assertEquals(before.getCarId(), trip.getCarId());
        // An unchanged return search id shows that the edit updated the stored return journey
        // rather than creating one.
        assertEquals(before.getReturnTripSearchId(), trip.getReturnTripSearchId());
        // the stored address, not picked again, keeps its region
        assertEquals("Niedersachsen", trip.getOrigin().getState());
        assertEquals(Arrays.asList(overview.getString(R.string.trips_without_sharers), "Plant"), pullToRefresh());
    }

    @Test
    public void emptyRequiredFieldsAreRefusedAndNothingIsSent() throws Exception {
        NewTripActivity form = newForm();
        // Passenger disables the car list; the driver role chosen by fill enables it again.
        form.findViewById(R.id.role_passenger).performClick();
        assertFalse(form.findViewById(R.id.car_list).isEnabled());
        // The return journey is turned on here, so its empty times are among the required fields.
        form.findViewById(R.id.new_trip_back_switcher).performClick();
        save(form);
        assertNotNull(((EditText) form.findViewById(R.id.new_trip_name)).getError());
        assertNotNull(((TextView) form.findViewById(R.id.week_days)).getError());

        // the return times stay required while the return journey is on
        fill(form, "Office", R.id.role_driver, false, false);
        assertTrue(form.findViewById(R.id.car_list).isEnabled());
        // fill was given back false, so the switcher stays on from before while its times are
        // empty, and this save must still be refused.
        save(form);
        assertNull(((EditText) form.findViewById(R.id.new_trip_name)).getError());
        // The return arrival marks its error by a tag on its error_text child, not by setError.
        assertNotNull(form.findViewById(R.id.new_trip_start_arrival).findViewById(R.id.error_text).getTag());
        assertFalse(form.isFinishing());
        // reload finds no trips, so the refused saves sent nothing.
        assertTrue(reload().isEmpty());
    }
}
