/*
 * A form for creating or editing a recurring trip: its name, start and finish addresses, outbound
 * times, optional return times, weekdays, frequency, start date, role and car. onCreate wires the
 * pickers and listeners and fills the car spinner through onResult. If the intent carries
 * "tripId", onCreate calls deliver with DAO_GET_TRIP to load that trip into the form and switch to
 * edit mode. The save menu item runs validateForm, then saveTrip, which builds or updates the
 * TripSearch and hands DAO_SAVE_TRIP to dataStore; evaluate performs the manager call and deliver
 * either closes the screen or re-enables saving. The fields trip, isNewTrip, cars, dayMask and
 * menu carry state between these steps.
 */
package de.daldazo.mobile.mfa.trips;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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
import de.daldazo.mobile.mfa.common.AlwaysClickOnSelectSpinner;
import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.common.BaseRefreshActivity;
import de.daldazo.mobile.mfa.common.DatePickerFragment;
import de.daldazo.mobile.mfa.common.MfaTextView;
import de.daldazo.mobile.mfa.common.ResultListener;
import de.daldazo.mobile.mfa.common.RingCheckBox;
import de.daldazo.mobile.mfa.common.RingRadioButton;
import de.daldazo.mobile.mfa.common.SegmentJoiner;
import de.daldazo.mobile.mfa.map.RouteMapUtils;
import de.daldazo.mobile.mfa.model.Car;
import de.daldazo.mobile.mfa.model.DriverRole;
import de.daldazo.mobile.mfa.model.Location;
import de.daldazo.mobile.mfa.model.TripSearch;
import de.daldazo.mobile.mfa.service.ActiveTripManager;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.SessionTimeoutException;
import de.daldazo.mobile.mfa.service.UserService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NewTripActivity extends BaseRefreshActivity implements View.OnClickListener, ResultCallback,
        ResultListener, ResultHandler {
    private static final String TAG = NewTripActivity.class.getSimpleName();

    private EditText nameField;

    private MfaTextView startAddressView;
    /**
     * Set by onActivityResult from the map picker or restored from the loaded trip's origin;
     * saveTrip wraps it in a Location.
     */
    Address startAddress;
    private MfaTextView startDepartureView;
    MfaTextView startArrivalView;

    private MfaTextView finishAddressView;
    Address finishAddress;
    MfaTextView finishDepartureView;
    private MfaTextView finishArrivalView;

    private RingCheckBox backSwitcher;

    private Spinner frequencySpinner;

    /**
     * saveTrip parses fromDateView with this pattern and deliver formats the trip's departure with
     * it, so the date text must always have the form day.month.two-digit-year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy");
    private TextView fromDateView;

    private ImageView carTriangle;
    private TextView carSelectTitle;
    AlwaysClickOnSelectSpinner carSpinner;
    ArrayAdapter carAdapter;
    /**
     * Raw list of Car whose indices match the first cars.size() positions of carAdapter; the
     * adapter holds one extra trailing "new car" entry.
     */
    private List cars;

    TripSearch trip;
    private ActiveTripManager activeTripManager;

    /**
     * Stays true until deliver finds an existing trip. It decides whether saveTrip constructs a
     * new TripSearch or updates the loaded one, and which saveTrip overload evaluate calls.
     */
    private boolean isNewTrip = true;

    /**
     * Captured in onPrepareOptionsMenu and null until then, which is why deliver checks it before
     * using it.
     */
    private Menu menu;

    /**
     * Kept from onCreate so that deliver can read the "tripId" extra later.
     */
    Intent intent;

    private void bindTimePicker(MfaTextView target){
        target.setOnClickListener(new TimePickerClickListener(this, target));
    }

    /**
     * The action string comes back on the result Intent, and onActivityResult uses it to decide
     * which address field receives the picked address.
     */
    private void bindAddressPicker(MfaTextView target, String action) {
        target.setOnClickListener(new MapAddressPickerClickListener(this, action));
    }

    /**
     * Flags an error when the user has no cars but the driver or both role is checked, because
     * those roles need a car. The error is shown on the title and on the car_plichtfeld label. The
     * result is true if an earlier check failed or this one did. hasValidationError is set only
     * when this is the first failure: with an empty car list, driver checked and no earlier
     * failure, it becomes true and the method returns true.
     */
    private boolean validateCarSelection(TextView carSelectTitle, RingRadioButton roleDriverButton, RingRadioButton roleBothButton, boolean validationFailed) {
        boolean error = cars.isEmpty() && (roleDriverButton.isChecked() || roleBothButton.isChecked());
        if (error) {
            carSelectTitle.setError(getResources().getString(R.string.error_mandatory_field));
        } else {
            carSelectTitle.setError(null);
        }
        ((TextView) findViewById(R.id.car_plichtfeld)).setVisibility(error ? View.VISIBLE : View.GONE);
        if (!validationFailed && error ) {
            validationFailed = true;
            hasValidationError = true;
        }
        return validationFailed || error;
    }

    /**
     * Bitwise OR of TripSearch day flags for the checked weekday boxes; resetDayFlags rebuilds it
     * before each save.
     */
    private int dayMask;

    /**
     * Only ever adds bits and never clears them, so the caller must zero dayMask first.
     */
    private void addDayIfChecked(int buttonId, int dayFlag) {
        RingCheckBox checkBox = (RingCheckBox)findViewById(buttonId);
        if (checkBox.isChecked()) {
            dayMask |= dayFlag;
        }
    }

    /**
     * The car spinner, its title and the add-car triangle are usable only for the driver and both
     * roles; passenger turns them off.
     */
    private void setRoleDependentEnabled(boolean enabled) {
        carSpinner.setEnabled(enabled);
        carSelectTitle.setEnabled(enabled);
        carTriangle.setEnabled(enabled);
    }

    /**
     * Returns true when the form is invalid, so callers negate it. The running flag is threaded
     * through every helper so all checks still run after the first failure. The two return-time
     * fields are checked only while the return-journey switch is on. hasValidationError is cleared
     * first so that a stale value from an earlier attempt cannot trigger the scroll in
     * onOptionsItemSelected.
     */
    private boolean validateForm() {
        hasValidationError = false;
        boolean validationFailed = false;

        validationFailed = validateRequiredField(nameField, validationFailed);
        validationFailed = validateRequiredMfaField(startAddressView, validationFailed);
        validationFailed = validateRequiredMfaField(finishAddressView, validationFailed);
        validationFailed = validateRequiredMfaField(startDepartureView, validationFailed);
        validationFailed = validateRequiredMfaField(finishArrivalView, validationFailed);

        if (backSwitcher.isChecked()) {
            validationFailed = validateRequiredMfaField(startArrivalView, validationFailed);
            validationFailed = validateRequiredMfaField(finishDepartureView, validationFailed);
        }

        validationFailed = validateTripDays((TextView) findViewById(R.id.week_days), validationFailed);
        validationFailed = validateCarSelection((TextView) findViewById(R.id.car_select_title),
                (RingRadioButton)findViewById(R.id.role_driver),
                (RingRadioButton)findViewById(R.id.role_both),
                validationFailed);

        return validationFailed;

    }
    /**
     * Copies the form into trip, then dispatches DAO_SAVE_TRIP to dataStore with this activity as
     * the callback. It throws ParseException when the from-date text does not match dateFormat;
     * onOptionsItemSelected catches that and any other failure here.
     */
    private void saveTrip() throws ParseException {
        boolean isShared = backSwitcher.isChecked();

        String returnTarget = null;
        String returnStart = null;

        // Without a return journey, both return times are stored as null.
        if (isShared) {
            returnTarget = finishDepartureView.getText();
            returnStart = startArrivalView.getText();
        }

        // Recomputes dayMask from the current checkbox states.
        resetDayFlags();

        if(isNewTrip) {
            trip = new TripSearch(null, null, startDepartureView.getText(),
                    finishArrivalView.getText(), returnTarget, returnStart, 0, 0, dayMask);
        }
        else {
            trip.setDaysMask(dayMask);
            trip.setStartTime(startDepartureView.getText());
            trip.setEndTime(finishArrivalView.getText());
            // The return start time holds the finish departure and the return end time the start
            // arrival. deliver reads them back the same way, so the two mappings must stay paired.
            trip.setReturnStartTime(returnTarget);
            trip.setReturnEndTime(returnStart);

        }

        // The start date is read back from the text shown in fromDateView.
        trip.setDeparture(dateFormat.parse(fromDateView.getText().toString()));
        trip.setReturnJourney(isShared);
        trip.setName(nameField.getText().toString());


        // The address fields were required by validateForm, so these hold addresses from the
        // picker or from the loaded trip.
        trip.setEndpoints(new Location(startAddress), new Location(finishAddress));

        // The modified flag is set only when the role is driver; passenger and both roles clear
        // it.
        if (((RingRadioButton)findViewById(R.id.role_driver)).isChecked()) {
            trip.setRole(DriverRole.ROLE_DRIVER);
            trip.setModified(true);
        }
        else {
            trip.setModified(false);
            if (((RingRadioButton)findViewById(R.id.role_passenger)).isChecked()) {
                trip.setRole(DriverRole.ROLE_PASSENGER);
            }
            else {
                trip.setRole(DriverRole.ROLE_BOTH);
            }
        }

        // The selected position indexes a second array, trip_frequency_weeks, that runs parallel
        // to the displayed trip_frequency entries, and that entry is parsed as an integer. deliver
        // restores the selection with getFrequency() - 1, so the two assume the value at position
        // i is i + 1.
        String[] frequencies = getResources().getStringArray(R.array.trip_frequency_weeks);
        int pos = frequencySpinner.getSelectedItemPosition();
        String freqSelect = frequencies[pos];

        trip.setFrequency(Integer.parseInt(freqSelect));

        // A passenger trip stores car id 0. Other roles take the Car at the spinner position,
        // which lines up with cars because onResult adds the descriptions in list order.
        if (trip.getRole() == DriverRole.ROLE_PASSENGER) {
            trip.setCarId(0L);
        }
        else {
            int carPos = carSpinner.getSelectedItemPosition();
            trip.setCarId(((Car)cars.get(carPos)).getId().longValue());
        }

        dataStore.execute(this, DaoOperation.DAO_SAVE_TRIP);
    }

    /**
     * day_1 through day_7 map to DAY_FLAG_0 through DAY_FLAG_6. deliver restores the checkboxes
     * with the same mapping, so the two must change together.
     */
    private void resetDayFlags() {
        dayMask = 0;

        addDayIfChecked(R.id.new_trip_day_1, TripSearch.DAY_FLAG_0);
        addDayIfChecked(R.id.new_trip_day_2, TripSearch.DAY_FLAG_1);
        addDayIfChecked(R.id.new_trip_day_3, TripSearch.DAY_FLAG_2);
        addDayIfChecked(R.id.new_trip_day_4, TripSearch.DAY_FLAG_3);
        addDayIfChecked(R.id.new_trip_day_5, TripSearch.DAY_FLAG_4);
        addDayIfChecked(R.id.new_trip_day_6, TripSearch.DAY_FLAG_5);
        addDayIfChecked(R.id.new_trip_day_7, TripSearch.DAY_FLAG_6);
    }

    /**
     * Performs the data work for the operation passed as param. DAO_GET_TRIP forces a trip reload
     * and reports true. DAO_SAVE_TRIP returns the manager's result: a new trip is saved with the
     * current user id and the isNewTrip flag, while an existing trip uses the one-argument
     * overload. Any other operation reports true.
     */
    @Override
    public Boolean evaluate(Object param) throws SessionTimeoutException {
        Log.d(TAG, "daoCallback");
        DaoOperation op = (DaoOperation) param;
        if(op == DaoOperation.DAO_GET_TRIP) {
              activeTripManager.loadTrips(true);  
        } else if(op == DaoOperation.DAO_SAVE_TRIP) {
             return isNewTrip?activeTripManager.saveTrip(UserService.getUserId().longValue(), trip, isNewTrip):activeTripManager.saveTrip(trip);
        }
        return true;
    }

    @Override
    public void deliver(Boolean result, Object param) {
    	Log.d(TAG, "guiCallback");

        DaoOperation op = (DaoOperation) param;

        try {
            hideProgressDialog();

            if (op == DaoOperation.DAO_GET_TRIP) {
                if (result) {
                    // If no trip with that id is found, isNewTrip stays true and the form remains
                    // a blank new-trip form.
                    trip = ActiveTripManager.getInstance().findTrip(intent.getLongExtra("tripId", 0L));
                    if (trip != null) {
                    	isNewTrip = false;
                        setActionBarTitle(trip.getName());
                        nameField.setText(trip.getName());
                        startDepartureView.setText(trip.getStartTime());
                        finishArrivalView.setText(trip.getEndTime());
                        finishDepartureView.setText(trip.getReturnStartTime());
                        startArrivalView.setText(trip.getReturnEndTime());

                        // Restores the role radio button and enables or disables the car controls
                        // to match, as onClick does.
                        switch (trip.getRole()) {
                            case ROLE_BOTH:
                                ((RingRadioButton) findViewById(R.id.role_both)).setChecked(true);
                                setRoleDependentEnabled(true);
                                break;

                            case ROLE_PASSENGER:
                                ((RingRadioButton) findViewById(R.id.role_passenger)).setChecked(true);
                                setRoleDependentEnabled(false);
                                break;

                            case ROLE_DRIVER:
                                ((RingRadioButton) findViewById(R.id.role_driver)).setChecked(true);
                                setRoleDependentEnabled(true);
                                break;
                        }

                        // Selects the car whose id equals the stored one. The loop does not break,
                        // so the last match wins. A passenger's car id of 0 normally matches
                        // nothing, leaving the default selection from onResult.
                        for (int i = 0; i < cars.size(); i++) {
                            if (((Car) cars.get(i)).getId().longValue() == trip.getCarId()) {
                                carSpinner.setSelection(i);
                            }
                        }

                        // The Address objects are restored as well as the text, so saving without
                        // re-picking keeps the original endpoints.
                        startAddress = trip.getOrigin().toAddress();
                        startAddressView.setText(trip.getOrigin().getShortAddress());
                        finishAddress = trip.getDestination().toAddress();
                        finishAddressView.setText(trip.getDestination().getShortAddress());


                        ((RingCheckBox)findViewById(R.id.new_trip_day_1)).setChecked(trip.hasDay(TripSearch.DAY_FLAG_0));
                        ((RingCheckBox)findViewById(R.id.new_trip_day_2)).setChecked(trip.hasDay(TripSearch.DAY_FLAG_1));
                        ((RingCheckBox)findViewById(R.id.new_trip_day_3)).setChecked(trip.hasDay(TripSearch.DAY_FLAG_2));
                        ((RingCheckBox)findViewById(R.id.new_trip_day_4)).setChecked(trip.hasDay(TripSearch.DAY_FLAG_3));
                        ((RingCheckBox)findViewById(R.id.new_trip_day_5)).setChecked(trip.hasDay(TripSearch.DAY_FLAG_4));
                        ((RingCheckBox)findViewById(R.id.new_trip_day_6)).setChecked(trip.hasDay(TripSearch.DAY_FLAG_5));
                        ((RingCheckBox)findViewById(R.id.new_trip_day_7)).setChecked(trip.hasDay(TripSearch.DAY_FLAG_6));

                        // A stored frequency of 1 selects position 0, 2 selects position 1, and so
                        // on.
                        frequencySpinner.setSelection(trip.getFrequency() - 1);

                        // The menu may not exist yet when this runs from onCreate. When it does,
                        // the activation item's title shows deactivate for an active trip and
                        // activate otherwise.
                        MenuItem activationItem = menu == null ? null : menu.findItem(R.id.action_activity_change);
                        if (activationItem != null) {
                            activationItem.setTitle(trip.isActive() ? R.string.trip_deactivate : R.string.trip_activate);
                        }

                        backSwitcher.setChecked(trip.hasReturnJourney());
                        fromDateView.setText(dateFormat.format(trip.getDeparture()));


                    }
                }
            }
            else if (op == DaoOperation.DAO_SAVE_TRIP) {
                // On success the screen closes. On failure the save item, disabled in
                // onOptionsItemSelected, is enabled again so the user can retry.
                if (result) {
                    finish();
                }
                else {
                    menu.findItem(R.id.action_save).setEnabled(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String tag, Object result) {
        if (result instanceof DatePickerFragment) {
            // 'from' date selected
            DatePickerFragment dateFragment = (DatePickerFragment)result;
            fromDateView.setText(dateFragment.getFormattedDate());
        }
    }

    @Override
    public void onResult(List cars, boolean selectLast) {
        this.cars = cars;
        carAdapter.clear();
        int index = 0;
        for (int i = 0; i < cars.size(); i++) {
            Car current = (Car) cars.get(i);
            carAdapter.add(current.getDescription());
            if(!selectLast) {
                if(current.isDefault()) {
                    index = i;
                }
            } else{
                if(i == cars.size() - 1) {
                    index = i;
                }
            }
        }
        // The trailing entry sits at position cars.size() and has no Car behind it.
        carAdapter.add(getResources().getString(R.string.new_car));
        carSpinner.setSelection(index);
    }

    @Override
    public String getHelpSegment() {
        // Anchor used to select the help section for this screen.
        return "#fahrtanlegen";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The action string tells which field the address belongs to and matches the action given
        // to bindAddressPicker.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Address address = data.getParcelableExtra("ADDRESS_CONTENT");
            if(data.getAction().equals("START_ADDRESS")) {
                startAddress = address;
                startAddressView.setText(RouteMapUtils.formatAddress(address));
            } else if(data.getAction().equals("END_ADDRESS")) {
                finishAddress = address;
                finishAddressView.setText(RouteMapUtils.formatAddress(address));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Handle clicks
        if (v instanceof RingRadioButton) {
            switch(v.getId()) {
                case R.id.role_driver:
                    setRoleDependentEnabled(true);
                    break;

                case R.id.role_passenger:
                    setRoleDependentEnabled(false);
                    break;

                case R.id.role_both:
                    setRoleDependentEnabled(true);
                    break;
            }
        }
    }

    /**
     * These two index arrays and keyNames are passed together to SegmentJoiner.joinPieces in
     * getLookupKey.
     */
    int[] keyPartsA = {9,6,3,4};
    int[] keyPartsB = {7,14,3,7,2,11,5,13,0,4};
    String[] keyNames = {"1","2","AB","4","GHI","F","7","CDE","9","10","11","12","13","14","15","16","17","18",};

	/**
	 * Returns the string SegmentJoiner builds from the three arrays; onCreate calls this without
	 * using the result.
	 */
	public String getLookupKey() {
		return SegmentJoiner.getInstance().joinPieces(keyPartsA, keyPartsB, keyNames);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLookupKey();
        setActionBarTitleRes(R.string.trip_new);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.abc_ic_clear_mtrl_alpha);

        setContentView(R.layout.activity_new_trip);

        activeTripManager = ActiveTripManager.getInstance();
        // With no profile, the activity closes and returns immediately.
        if (UserService.getInstance().ensureProfile() == null) {
            finish();
            return;
        }

        nameField = (EditText)findViewById(R.id.new_trip_name);

        // Bind address and time pickers
        startAddressView = ((MfaTextView)findViewById(R.id.new_trip_start_address));
        bindAddressPicker(startAddressView, "START_ADDRESS");
        startDepartureView = ((MfaTextView)findViewById(R.id.new_trip_start_departure));
        bindTimePicker(startDepartureView);
        startArrivalView = ((MfaTextView)findViewById(R.id.new_trip_start_arrival));
        bindTimePicker(startArrivalView);

        finishAddressView = ((MfaTextView)findViewById(R.id.new_trip_finish_address));
        bindAddressPicker(finishAddressView, "END_ADDRESS");
        finishArrivalView = ((MfaTextView)findViewById(R.id.new_trip_finish_arrival));
        bindTimePicker(finishArrivalView);
        finishDepartureView = ((MfaTextView)findViewById(R.id.new_trip_finish_departure));
        bindTimePicker(finishDepartureView);

        // Back trip switcher
        backSwitcher = (RingCheckBox)findViewById(R.id.new_trip_back_switcher);
        // The switch starts off, and the two return-time fields are disabled below to match that
        // state.
        backSwitcher.setChecked(false);
        backSwitcher.setOnCheckedChangeListener(new NewTripCheckedChangeListener(this));

        // ..and put both return time fields into disabled state
        startArrivalView.setEnabled(false);
        finishDepartureView.setEnabled(false);

        // Frequency
        frequencySpinner = (Spinner)findViewById(R.id.new_trip_frequency);
        // Shows the display labels; saveTrip reads the numeric week value from the parallel array
        // at the same position.
        ArrayAdapter<CharSequence> frequencyAdapter = ArrayAdapter.createFromResource(this, R.array.trip_frequency,
                R.layout.mfa_spinner_result);
        frequencyAdapter.setDropDownViewResource(R.layout.mfa_spinner_row);
        frequencySpinner.setAdapter(frequencyAdapter);

        // Initialize car list
        carSelectTitle = (TextView) findViewById(R.id.car_select_title);

        carSpinner = (AlwaysClickOnSelectSpinner) findViewById(R.id.car_list);

        List<String> carNames = new ArrayList<String>();
        carAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, carNames);

        carAdapter.setDropDownViewResource(R.layout.mfa_spinner_row);
        carSpinner.setAdapter(carAdapter);

        ((RingCheckBox)findViewById(R.id.new_trip_day_1)).setTypeface(null, Typeface.BOLD);

        // If fetching the cars fails, an empty list is used instead; validation then rejects the
        // driver and both roles.
        try {
            cars = UserService.getInstance().ensureProfile().getCars();
        } catch (Exception e) {
            cars = new ArrayList();
        }

        // selectLast false picks the default car for the initial fill.
        onResult(cars, false);
        carSpinner.setAlwaysClickOnSelectListener(new NewTripSpinnerListener(this));

        carTriangle = (ImageView)findViewById(R.id.new_car_triangle);
        carTriangle.setOnClickListener(new NewTripProxyClickListener(this));

        // From date
        fromDateView = (TextView)findViewById(R.id.new_trip_from_date);
        fromDateView.setText(DatePickerFragment.getTodayString());
        fromDateView.setOnClickListener(new DatePickerClickListener(this));

        RingRadioButton passengerButton = (RingRadioButton) findViewById(R.id.role_passenger);
        passengerButton.setOnClickListener(this);

        findViewById(R.id.role_driver).setOnClickListener(this);
        findViewById(R.id.role_both).setOnClickListener(this);

        // Sets the initial enabled state of the car controls from the layout's passenger radio
        // state.
        setRoleDependentEnabled(!passengerButton.isChecked());

        intent = getIntent();
        // Edit mode calls deliver directly with result true; it looks up the trip already held by
        // ActiveTripManager and does not reload it.
        if(intent.hasExtra("tripId")) {
            deliver(true, DaoOperation.DAO_GET_TRIP);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_new_trip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if (item.getItemId() == R.id.action_save) {
            item.setEnabled(false);
            showProgressDialog();
            if(!validateForm()) {
                try {

                    saveTrip();

                } catch (Exception e) {
                    item.setEnabled(true);
                    hideProgressDialog();

                    Log.e(TAG, "Can't write trip", e);
                    Toast.makeText(AppReference.instance, getResources().getString(R.string.fill_all_fields), Toast.LENGTH_LONG).show();
                }
            } else{
                item.setEnabled(true);
                hideProgressDialog();
                // Set only by the car-selection check here. It moves focus from the name field to
                // the last day checkbox and scrolls that section into view.
                if(hasValidationError) {
                    findViewById(R.id.new_trip_day_7).requestFocus();
                    nameField.clearFocus();
                    scrollToDayField();
                }
            }
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        menu.findItem(R.id.action_activity_change).setVisible(false);
        menu.findItem(R.id.action_delete_trip).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Scrolls root_view so the day button is at its top: the button's on-screen y less root_view's,
     * plus the current scroll offset.
     */
    protected void scrollToDayField() {
        int scrollTo = 0;
        View dayButton = findViewById(R.id.new_trip_day_7);
        View rootView = findViewById(R.id.root_view);
        int[] pos =  new int[2];
        int[] rootPos = new int[2];
        dayButton.getLocationOnScreen(pos);
        rootView.getLocationOnScreen(rootPos);
        // Example: the button's screen y is 900, the root's is 200 and the current scroll is 300,
        // so the target is 900 - 200 + 300 = 1000.
        scrollTo = pos[1] - rootPos[1] + rootView.getScrollY();
        rootView.scrollTo(0, scrollTo);
    }



}
