/*
 * Edits or creates a carpool that is handed over through the static pendingCompany field. onCreate
 * reads MODE, where 1 means create and any other value means edit, with 2 as the default. In
 * create mode the form is prefilled from pendingTrip and pendingRequest; in edit mode it is filled
 * from the carpool itself. Date, photo and address pickers report back through onResult and
 * onActivityResult, and a new finish address recalculates the route through DirectionsTask. Save
 * validates the form, copies the fields onto the carpool and runs dataStore. evaluate then sends
 * the carpool to CarpoolService, and deliver closes the form and, in create mode, opens the trip
 * detail.
 */
package de.daldazo.mobile.mfa.company;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.callback.ResultHandler;
import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.common.BaseRefreshActivity;
import de.daldazo.mobile.mfa.common.DatePickerFragment;
import de.daldazo.mobile.mfa.common.MfaTextView;
import de.daldazo.mobile.mfa.common.RingCheckBox;
import de.daldazo.mobile.mfa.map.DirectionsTask;
import de.daldazo.mobile.mfa.map.RouteMapUtils;
import de.daldazo.mobile.mfa.model.Carpool;
import de.daldazo.mobile.mfa.model.Location;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.model.Ride;
import de.daldazo.mobile.mfa.model.RouteSummary;
import de.daldazo.mobile.mfa.model.Trip;
import de.daldazo.mobile.mfa.model.TripSearch;
import de.daldazo.mobile.mfa.service.ActiveTripManager;
import de.daldazo.mobile.mfa.service.CarpoolService;
import de.daldazo.mobile.mfa.service.ImageCache;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.UserService;
import de.daldazo.mobile.mfa.trips.TripDetailActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as ResultCallback for the save round trip and as ResultHandler for the route and
 * date-picker results that arrive in onResult.
 */
public class CompanyFrequencyActivity extends BaseRefreshActivity implements View.OnClickListener, ResultCallback, ResultHandler {
    private static final String TAG = CompanyFrequencyActivity.class.getSimpleName();

    private Trip company;
    /**
     * 1 creates from a matched search and 2 edits. evaluate makes no server call for any other
     * value but still reports success.
     */
    private int mode;

    /**
     * Bit mask of the checked weekdays, one TripSearch.DAY_FLAG bit per checkbox. onCreate writes
     * it into the checkboxes and save rebuilds it from them.
     */
    private int dayFlags;

    private EditText nameEdit;
    private Spinner frequencySpinner;
    private TextView tripDateView;
    private Spinner openForMembersSpinner;
    MfaTextView startDepartureView;
    MfaTextView startArrivalView;
    MfaTextView finishDepartureView;
    private MfaTextView finishArrivalView;
    private MfaTextView startAddressView;
    /**
     * Set from the first waypoint or from the address picker, and wrapped into a Location on save.
     */
    Address startAddress;
    private MfaTextView finishAddressView;
    /**
     * Set from the last waypoint in create mode, from the carpool's location in edit mode, or from
     * the address picker. Save stores it as the carpool's location.
     */
    Address finishAddress;
    private RingCheckBox backTripSwitch;
    /**
     * Static hand-off from the launching screen. pendingCompany is read in onCreate,
     * pendingRequest in onCreate and evaluate, and pendingTrip in onCreate and deliver, so all
     * three must still hold their values when save completes.
     */
    public static Carpool pendingRequest;
    public static TripSearch pendingTrip;
    public static Trip pendingCompany;
    /**
     * Image chosen in onActivityResult. Null means no new photo, and save then keeps the carpool's
     * existing thumbnail.
     */
    private Drawable photo;

    /**
     * Joins the first initial, a dot and the last name; for example, first name Kim and last name
     * Lee give "K.Lee". An empty first name gives only the last name, and a null person gives an
     * empty string.
     */
    private String formatPersonName(Person p) {
        String name = "";

        if (p != null) {
            if (p.getFirstName() != null && p.getFirstName().length() > 0) {
                name = p.getFirstName().substring(0, 1) + ".";
            }
            name += p.getLastName();
        }
        return name;
    }

    private void setTeamIcon(Drawable image) {
        ((ImageView)findViewById(R.id.team_icon)).setImageBitmap(ImageCache.getInstance().scaleBitmap(image));
    }

    /**
     * Each time field gets its own listener instance, which is given the field it belongs to.
     */
    private void bindTimePicker(MfaTextView timeView) {
        timeView.setOnClickListener(new TimePickerClickListener(this, timeView));
    }

    /**
     * Only sets bits and never clears them, so the caller must zero dayFlags first, as the save
     * path does.
     */
    private void readDayFlag(int checkboxId, int flag) {
        if (((RingCheckBox)findViewById(checkboxId)).isChecked()) {
            dayFlags |= flag;
        }
    }

    /**
     * Only the finish address is bound to the picker. The start address comes from the first
     * waypoint and is shown disabled.
     */
    private void bindAddressPicker(MfaTextView addressView) {
        addressView.setOnClickListener(new EndAddressClickListener(this));
    }

    /**
     * Checks the box exactly when the given bit is set in dayFlags and unchecks it otherwise, so
     * it also clears boxes that are checked in the layout.
     */
    private void writeDayFlag(int checkboxId, int bitmask) {
        ((RingCheckBox)findViewById(checkboxId)).setChecked((dayFlags & bitmask) != 0);
    }

    @Override
    public void onClick(View v) { }

    /**
     * The route stops are the carpool's existing waypoints followed by the new finish address as
     * the last stop. The summary comes back to onResult.
     */
    private void calculateRoute() {
        List stops = new ArrayList();

        stops.addAll(company.getWaypoints());
        stops.add(new Location(finishAddress).toRide());

        DirectionsTask task = new DirectionsTask(this);
        task.setCallback(this);
        // This tag is how onResult tells the route summary apart from a date-picker result.
        task.setCallbackTag("ROUTE");
        task.setStops(stops);
        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a user profile the activity closes before any view is set up.
        if (UserService.getInstance().ensureProfile() == null) {
            finish();
        } else {
            mode = getIntent().getIntExtra("MODE", 2);

            // Can be null if nothing was handed over. Save checks for this and shows an error
            // toast instead of saving.
            company = pendingCompany;
            setActionBarTitle(getResources().getString(mode == 1 ? R.string.new_company : R.string.company));

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_clear_mtrl_alpha);

            setContentView(R.layout.activity_company_frequency);

            nameEdit = (EditText)findViewById(R.id.company_name_edit);
            nameEdit.addTextChangedListener(new NameTextWatcher(this));

            frequencySpinner = (Spinner)findViewById(R.id.new_trip_frequency);

            // The order of trip_frequency entries must match trip_frequency_weeks, because save
            // reads the week count at the same spinner position.
            ArrayAdapter<CharSequence> frequencyAdapter = ArrayAdapter.createFromResource(this, R.array.trip_frequency, R.layout.mfa_spinner_result);
            frequencyAdapter.setDropDownViewResource(R.layout.mfa_spinner_row);
            frequencySpinner.setAdapter(frequencyAdapter);

            TextView frequencyView = (TextView)findViewById(R.id.frequency);

            tripDateView = (TextView)findViewById(R.id.new_trip_from_date);
            // Defaults to today. Edit mode overwrites it with the stored start date.
            tripDateView.setText(DatePickerFragment.getTodayString());
            tripDateView.setOnClickListener(new DatePickerClickListener(this));

            openForMembersSpinner = (Spinner)findViewById(R.id.open_for_new_members);

            ArrayAdapter<CharSequence> membersAdapter = ArrayAdapter.createFromResource(this, R.array.yes_no_array, R.layout.mfa_spinner_result);
            membersAdapter.setDropDownViewResource(R.layout.mfa_spinner_row);
            openForMembersSpinner.setAdapter(membersAdapter);

            TextView durationView = (TextView)findViewById(R.id.duration);
            TextView distanceView = (TextView)findViewById(R.id.distance);

            startDepartureView = (MfaTextView)findViewById(R.id.trip_start_departure);
            startArrivalView = (MfaTextView)findViewById(R.id.trip_start_arrival);

            finishDepartureView = (MfaTextView)findViewById(R.id.trip_finish_departure);
            finishArrivalView = (MfaTextView)findViewById(R.id.trip_finish_arrival);

            bindTimePicker(startDepartureView);
            bindTimePicker(startArrivalView);

            bindTimePicker(finishDepartureView);
            bindTimePicker(finishArrivalView);

            startAddressView = (MfaTextView)findViewById(R.id.trip_start_address);
            finishAddressView = (MfaTextView)findViewById(R.id.trip_finish_address);

            bindAddressPicker(finishAddressView);

            View photoIcon = findViewById(R.id.add_photo_btn);
            photoIcon.setOnClickListener(new PhotoClickListener(this));

            photo = null;

            backTripSwitch = (RingCheckBox)findViewById(R.id.trip_back_switcher);

            // In create mode with no pendingTrip, every field stays at its layout default. When
            // pendingTrip is set, pendingRequest must be set as well.
            if (mode == 1) {
                if (pendingTrip != null) {
                    TripSearch trip = pendingTrip;

                    Carpool request = pendingRequest;

                    // Example: with owner "K.Lee" and requester "R.Moss", the default name is
                    // "K.Lee-R.Moss".
                    nameEdit.setText(formatPersonName(trip.getOwner()) + "-" + formatPersonName(request.getRequester()));

                    // Requires the carpool to carry at least one waypoint. The first waypoint is
                    // the start and the last is the finish.
                    Ride startPoint = (Ride)company.getWaypoints().get(0);
                    Location startLocation = startPoint.getLocation();
                    durationView.setText(company.getDuration() + " min");
                    distanceView.setText(company.getDistanceText());
                    ((TextView)findViewById(R.id.member_count)).setText("2");
                    startAddress = startLocation.toAddress();
                    startAddressView.setText(startLocation.getShortAddress());
                    // The start cannot be changed here because it belongs to the existing route.
                    startAddressView.setEnabled(false);

                    Ride finishPoint = (Ride)company.getWaypoints().get(company.getWaypoints().size() - 1);
                    Location finishLocation = finishPoint.getLocation();
                    finishAddress = finishLocation.toAddress();
                    finishAddressView.setText(finishLocation.getShortAddress());

                    // The return-time fields are editable only when the search has a return
                    // journey. The switch listener is attached after setChecked, so setting the
                    // initial state goes through no listener set here.
                    startArrivalView.setEnabled(trip.hasReturnJourney());
                    finishDepartureView.setEnabled(trip.hasReturnJourney());
                    backTripSwitch.setChecked(trip.hasReturnJourney());
                    backTripSwitch.setOnCheckedChangeListener(new BackTripSwitchListener(this));
                    startDepartureView.setText(trip.getStartTime());
                    finishArrivalView.setText(trip.getEndTime());
                    finishDepartureView.setText(trip.getReturnStartTime());
                    startArrivalView.setText(trip.getReturnEndTime());

                    // Days from both legs are merged with OR. For example, an outbound leg on one
                    // day and a return leg on another checks both boxes.
                    dayFlags = request.getOutboundLeg().getDays() | request.getReturnLeg().getDays();
                    writeDayFlag(R.id.new_trip_day_1, TripSearch.DAY_FLAG_0);
                    writeDayFlag(R.id.new_trip_day_2, TripSearch.DAY_FLAG_1);
                    writeDayFlag(R.id.new_trip_day_3, TripSearch.DAY_FLAG_2);
                    writeDayFlag(R.id.new_trip_day_4, TripSearch.DAY_FLAG_3);
                    writeDayFlag(R.id.new_trip_day_5, TripSearch.DAY_FLAG_4);
                    writeDayFlag(R.id.new_trip_day_6, TripSearch.DAY_FLAG_5);
                    writeDayFlag(R.id.new_trip_day_7, TripSearch.DAY_FLAG_6);

                    // The spinner index is the frequency minus 1. On save, the count is read back
                    // from trip_frequency_weeks at the chosen index, so entry N-1 of that array
                    // must read N.
                    frequencySpinner.setSelection(company.getFrequency() - 1);
                    // The summary uses the search's own frequency and days, not the merged
                    // dayFlags.
                    frequencyView.setText(TripSearch.describeSchedule(trip.getFrequency(), trip.getDays()));
                }
            } else {
                // Only edit mode binds the header to the carpool here. In create mode the header
                // is first bound when a route result arrives.
                TeamViewHolder companyHeader = new TeamViewHolder(findViewById(R.id.company_header));
                companyHeader.bind(company);

                nameEdit.setText(company.getName());

                // In edit mode the day mask is stored in the passengers field. Save writes it back
                // through setPassengers.
                dayFlags = company.getDays();
                writeDayFlag(R.id.new_trip_day_1, TripSearch.DAY_FLAG_0);
                writeDayFlag(R.id.new_trip_day_2, TripSearch.DAY_FLAG_1);
                writeDayFlag(R.id.new_trip_day_3, TripSearch.DAY_FLAG_2);
                writeDayFlag(R.id.new_trip_day_4, TripSearch.DAY_FLAG_3);
                writeDayFlag(R.id.new_trip_day_5, TripSearch.DAY_FLAG_4);
                writeDayFlag(R.id.new_trip_day_6, TripSearch.DAY_FLAG_5);
                writeDayFlag(R.id.new_trip_day_7, TripSearch.DAY_FLAG_6);

                frequencySpinner.setSelection(company.getFrequency() - 1);
                tripDateView.setText(company.getStartDate());

                // Key array parallel to yes_no_array, so a spinner position indexes both arrays.
                String[] yesNo = getResources().getStringArray(R.array.yes_no_array_keys);

                // index of the "yes" entry in the spinner
                int openForMembers = yesNo[0].equalsIgnoreCase("Y") ? 0 : 1;

                // isOpen holds "open for new members". With keys {"Y","N"}, open selects index
                // 0 and closed selects index 1.
                openForMembersSpinner.setSelection(company.isOpen() ? openForMembers : 1 - openForMembers);

                startDepartureView.setText(company.getStartLabel());
                finishArrivalView.setText(company.getEndLabel());
                // hasReturnJourney marks that a return trip exists. Its two times are kept in the
                // return start and end labels.
                if (company.hasReturnJourney()) {
                    finishDepartureView.setText(company.getReturnStartLabel());
                    startArrivalView.setText(company.getReturnEndLabel());
                } else {
                    finishDepartureView.setText("");
                    startArrivalView.setText("");
                }

                // Without waypoints, startAddress stays null and save skips the waypoint update.
                if (company.getWaypoints() == null) {
                    startAddressView.setText("");
                } else {
                    Ride startPoint = (Ride)company.getWaypoints().get(0);
                    Location startLocation = startPoint.getLocation();
                    startAddress = startLocation.toAddress();
                    startAddressView.setText(startLocation.getShortAddress());
                }
                startAddressView.setEnabled(false);

                // In edit mode the finish comes from the carpool's own location, not from its last
                // waypoint as in create mode.
                Location location = company.getLocation();

                if (location != null) {
                    finishAddress = location.toAddress();

                    String shortAddress = location.getShortAddress();

                    // A null short address leaves the view's layout text in place, although
                    // finishAddress is still set.
                    if (shortAddress != null) {
                        finishAddressView.setText(shortAddress);
                    }
                }

                startArrivalView.setEnabled(company.hasReturnJourney());
                finishDepartureView.setEnabled(company.hasReturnJourney());
                backTripSwitch.setChecked(company.hasReturnJourney());
                backTripSwitch.setOnCheckedChangeListener(new BackTripSwitchListener(this));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_trip, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both actions are hidden each time the menu is prepared, before the base class handles
        // it.
        menu.findItem(R.id.action_activity_change).setVisible(false);
        menu.findItem(R.id.action_delete_trip).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResult(String tag, Object result) {
        // A route summary replaces duration and distance on the carpool and redraws the header
        // with them.
        if (tag != null && tag.equals("ROUTE")) {
            RouteSummary summary = (RouteSummary)result;

            company.setDuration(summary.getTotalDuration());
            company.setDistance(summary.getTotalDistance());

            TeamViewHolder companyHeader = new TeamViewHolder(findViewById(R.id.company_header));
            companyHeader.bind(company);
        } else if (result instanceof DatePickerFragment) {
            DatePickerFragment fragment = (DatePickerFragment)result;

            tripDateView.setText(fragment.getFormattedDate());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // Request code 1 returns a picked image and 2 returns a picked address; the intent action
        // tells the start address from the finish address.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // try-with-resources closes the stream. Any failure, such as missing intent
                    // data, is only logged and keeps the previous photo.
                    try (InputStream imageStream = AppReference.instance.getContentResolver().openInputStream(returnedIntent.getData())) {
                        photo = new BitmapDrawable(AppReference.instance.getResources(), imageStream);
                        setTeamIcon(photo);
                    } catch (Exception e) {
                        Log.d(TAG, "can't access image");
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Address address = returnedIntent.getParcelableExtra("ADDRESS_CONTENT");

                    // A new start only updates its view. A new finish also recalculates the route,
                    // because the finish is the route's last stop.
                    if (returnedIntent.getAction().equals("START_ADDRESS")) {
                        startAddress = address;
                        startAddressView.setText(RouteMapUtils.formatAddress(address));
                    } else if (returnedIntent.getAction().equals("END_ADDRESS")) {
                        finishAddress = address;
                        finishAddressView.setText(RouteMapUtils.formatAddress(address));

                        calculateRoute();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == R.id.action_save) {
            if (company == null) {
                Toast.makeText(AppReference.instance, "ERROR: no partial company saved", Toast.LENGTH_LONG).show();
                handled = true;
            } else {
                // the validators return true once a checked field is invalid
                boolean invalid = validateRequiredField(nameEdit, false);

                // The return-time fields are required only when the back-trip switch is on.
                if (backTripSwitch.isChecked()) {
                    invalid = validateRequiredMfaField(startArrivalView, invalid);
                    invalid = validateRequiredMfaField(finishDepartureView, invalid);
                }

                TextView daysView = (TextView)findViewById(R.id.week_days);

                invalid = validateTripDays(daysView, invalid);

                if (!invalid) {
                    // Reset before reading because readDayFlag only sets bits. Otherwise a box
                    // unchecked by the user would keep the bit loaded in onCreate.
                    dayFlags = 0;
                    readDayFlag(R.id.new_trip_day_1, TripSearch.DAY_FLAG_0);
                    readDayFlag(R.id.new_trip_day_2, TripSearch.DAY_FLAG_1);
                    readDayFlag(R.id.new_trip_day_3, TripSearch.DAY_FLAG_2);
                    readDayFlag(R.id.new_trip_day_4, TripSearch.DAY_FLAG_3);
                    readDayFlag(R.id.new_trip_day_5, TripSearch.DAY_FLAG_4);
                    readDayFlag(R.id.new_trip_day_6, TripSearch.DAY_FLAG_5);
                    readDayFlag(R.id.new_trip_day_7, TripSearch.DAY_FLAG_6);

                    String name = nameEdit.getText().toString();

                    company.setName(name);
                    company.setDays(dayFlags);
                    company.setStartDate(tripDateView.getText().toString());

                    String[] yesNo = getResources().getStringArray(R.array.yes_no_array_keys);

                    // The selected position indexes the key array. For example, if the keys start
                    // with "Y", position 0 sets open to true.
                    company.setOpen(yesNo[openForMembersSpinner.getSelectedItemPosition()].equalsIgnoreCase("Y"));

                    // Without a new photo, the carpool's existing thumbnail is left as it is.
                    if (photo != null) {
                        company.setThumbnail(photo);
                    }

                    boolean hasBackTrip = backTripSwitch.isChecked();

                    company.setReturnJourney(hasBackTrip);
                    company.setStartLabel(startDepartureView.getText());
                    company.setEndLabel(finishArrivalView.getText());

                    // Without a back trip, the return labels keep whatever values they
                    // held before.
                    if (hasBackTrip) {
                        company.setReturnStartLabel(finishDepartureView.getText());
                        company.setReturnEndLabel(startArrivalView.getText());
                    }

                    // The start address goes to the first waypoint, if any, and the finish address
                    // to the carpool's own location.
                    if (company.getWaypoints() != null) {
                        Ride startPoint = (Ride)company.getWaypoints().get(0);

                        // In edit mode startAddress is null here if the view was never filled from
                        // a waypoint.
                        startPoint.setLocation(new Location(startAddress));
                    }
                    company.setLocation(new Location(finishAddress));

                    // Example: spinner position 2 reads entry 2 of trip_frequency_weeks, and its
                    // number becomes the carpool's frequency.
                    String frequencyWeeks = getResources().getStringArray(R.array.trip_frequency_weeks)[frequencySpinner.getSelectedItemPosition()];

                    company.setFrequency(Integer.parseInt(frequencyWeeks));
                    // The dialog stays up until deliver hides it; evaluate also hides it when the
                    // server call throws.
                    showProgressDialog();
                    dataStore.execute(this, null);
                }
                handled = true;
            }
        } else {
            // Other items, such as the home-as-up clear icon, go to the base class.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Returns false when the server call fails, so deliver keeps the form open.
     */
    @Override
    public Boolean evaluate(Object data) {
        Log.d(TAG, "daoCallback");
        try {
            if (mode == 1) {
                if (photo != null) {
                    company.setThumbnail(photo);
                }
                // Success in create mode means the submit call returned a non-null result.
                return CarpoolService.getInstance().submitCarpoolRequest(pendingRequest, company) != null;
            } else if (mode == 2) {
                if (photo != null) {
                    // The upload passes the carpool's current image id. The local thumbnail is
                    // replaced whether or not the save succeeded.
                    boolean saved = CarpoolService.getInstance().saveCarpoolWithImage(company, photo, company.getImageId());
                    company.setThumbnail(photo);
                    return saved;
                } else {
                    return CarpoolService.getInstance().saveCarpool(company);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "DAO fails for CompanyFrequencyActivity", e);
            hideProgressDialog();
            return false;
        }
        // Modes other than 1 and 2 reach this point without a server call and report success.
        return true;
    }

    @Override
    public void deliver(Boolean success, Object output) {
        hideProgressDialog();
        Log.d(TAG, "guiCallback");
        // On failure the form stays open with the entered values, and no message is shown here.
        if (!success) {
            return;
        }

        // finish only schedules the close, so this activity can still start the next screen below.
        finish();

        if (mode == 1) {
            // Create mode clears the active trip and opens the trip detail of pendingTrip, if
            // set.
            ActiveTripManager.getInstance().finishTrip();
            if (pendingTrip == null) {
                return;
            }

            Intent launchNext = new Intent(this, TripDetailActivity.class);

            // Opens the detail of the matched search's trip, tagged as coming from a carpool.
            launchNext.putExtra("tripId", pendingTrip.getTripId());
            launchNext.putExtra("tag", "company");
            startActivity(launchNext);
        } else {
            // Edit mode hands the saved carpool to the map screen through its static field and
            // does not start it here.
            CompanyMapActivity.pendingCompany = company;
        }
    }

    @Override
    public String getHelpSegment() {
        // Anchor in the help page that belongs to this form.
        return "#fganlegen";
    }
}
