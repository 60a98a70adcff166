/*
 * Edits the profile returned by UserService.ensureProfile, together with its cars. onCreate fills
 * the gender and birth-year spinners, binds that profile into the fields and builds the car list.
 * Saving validates three fields, writes the edits into the same Person object and queues work
 * through dataStore. evaluate runs the work and deliver handles its outcome, both steered by the
 * shared pendingAction field, which must be set before each dataStore.execute call. A photo chosen
 * in onActivityResult waits in newPhoto until the next save.
 */
package de.daldazo.mobile.mfa.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.shared.profile.data.model.types.Gender;
import userdata.model.types.BirthYear;
import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.model.Car;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.common.MfaSpinner;
import de.daldazo.mobile.mfa.common.ResultListener;
import de.daldazo.mobile.mfa.common.BaseRefreshActivity;
import de.daldazo.mobile.mfa.service.CarService;
import de.daldazo.mobile.mfa.service.ImageCache;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.UserService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ProfileEditActivity extends BaseRefreshActivity implements ResultCallback, ResultListener {


	private static final String TAG = ProfileEditActivity.class.getSimpleName();
	/**
	 * Newest selectable birth year. The year spinner lists MAX_YEAR downward, so a year's list
	 * index is MAX_YEAR minus that year.
	 */
	private static int MAX_YEAR = 2014;
	/**
	 * Sits 150 below MAX_YEAR. The loop in onCreate stops before reaching it, which gives 150 year
	 * entries.
	 */
	private static int MIN_YEAR = MAX_YEAR - 150;

    private MfaSpinner genderSpinner;
    private MfaSpinner yearSpinner;

    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText phoneEdit;

    private TextView emailView;
    private TextView nameView;

    /**
     * Photo chosen in onActivityResult. Null means no new photo, and save then takes the
     * UPDATE_USER path.
     */
    private Drawable newPhoto;

    /**
     * Package-visible so DeleteCarClickListener can set it. evaluate and deliver read it to tell
     * which job is running.
     */
    ProfileAction pendingAction;

    /**
     * Runs the queued job for the current pendingAction. Any exception is printed and becomes
     * false, which deliver receives as the status.
     */
    @Override
    public Boolean evaluate(Object parameter) {
        try {
            // For photo and profile updates the parameter type picks the call: a Long is the photo
            // id for the avatar upload, and a Person is sent as the profile update.
            if (pendingAction == ProfileAction.UPDATE_USER || pendingAction == ProfileAction.UPDATE_PHOTO) {
                if (parameter instanceof Long) {
                    UserService.getInstance().updateAvatar(newPhoto, (Long) parameter);
                } else if (parameter instanceof Person) {
                    UserService.getInstance().updateProfile((Person) parameter);
                }
            } else if (pendingAction == ProfileAction.DELETE_CAR) {
                // Expects the Long car id passed in by DeleteCarClickListener.
                CarService.getInstance().deleteCar((Long) parameter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The drawable is scaled through ImageCache before it is placed in the profile photo view.
     */
    public void showPhoto(Drawable drawable) {
        ImageView imageView = (ImageView) findViewById(R.id.profile_photo);
        imageView.setImageBitmap(ImageCache.getInstance().scaleBitmap(drawable));
    }


    public void showProfile(Person profile) {
        // A null profile leaves every field untouched.
        if (profile != null) {
            // A profile without a gender selects the NONE entry, which shows as an empty label.
            int genderOrdinal = Gender.NONE.ordinal();
            if (profile.getGender() != null) {
                genderOrdinal = profile.getGender().ordinal();
            }
            genderSpinner.getSpinner().setSelection(genderOrdinal);

            firstNameEdit.setText(profile.getFirstName());
            lastNameEdit.setText(profile.getLastName());
            phoneEdit.setText(profile.getPhone());
            emailView.setText(profile.getEmail());
            nameView.setText(profile.getDisplayName());

            if (profile.getBirthDate() != null) {
                // Maps the year to its spinner index. A birth year of MAX_YEAR - 20 selects index
                // 20.
                yearSpinner.getSpinner().setSelection(MAX_YEAR - profile.getBirthDate().getYear());
            }

            if (profile.getPhoto() != null) {
                showPhoto(profile.getPhoto());
            } else {
                // Without a stored photo, the default ic_max_person drawable is shown.
                showPhoto(AppReference.getAppContext().getResources().getDrawable(R.drawable.ic_max_person));
            }

            // Reuses onResult to build the car list, which ignores both arguments.
            onResult(null, false);
        }
    }

	@Override
	public void deliver(Boolean status, Object parameter) {
		// The progress dialog is closed before branching, whatever the outcome.
		if( progressDialog != null )
			progressDialog.dismiss();
		// A failed update keeps the screen open. UPDATE_USER finishes the screen. For UPDATE_PHOTO,
		// the profile result (not a Long) keeps the progress dialog up, and the photo id result (a
		// Long) finishes the screen.
		if( pendingAction == ProfileAction.DELETE_CAR )
			onResult(null, false);
		else if( pendingAction == ProfileAction.UPDATE_USER && status )
			this.finish();
		else if( pendingAction == ProfileAction.UPDATE_PHOTO && status ) {
			if( parameter instanceof Long )
				this.finish();
			else
				this.showProgressDialog();
		}
	}

	/**
	 * Rebuilds the car list from the profile returned by ensureProfile, not from data, so both
	 * arguments go unused. Each car gets one row, with a delete button and a row tap that opens
	 * the car dialog.
	 */
	@Override
	public void onResult(List data, boolean success) {
		ViewGroup carsList = (ViewGroup)findViewById(R.id.profile_cars_list);
		List cars = null;

		// Any failure while reading the cars is swallowed and treated as having no cars, which
		// shows the passenger label.
		try { cars = UserService.getInstance().ensureProfile().getCars(); } catch (Exception e) { }
		// The list is cleared first, so calling this again after a delete does not duplicate rows.
		carsList.removeAllViews();

		if (cars != null && cars.size() > 0) {
			// One car gives "1 " plus the vehicle string. Three cars give "3 " plus the vehicles
			// string.
			if(cars.size() == 1)
				this.setTextViewText(R.id.profile_cars_count, "1 "+this.getResources().getString(R.string.vehicle));
			else
				this.setTextViewText(R.id.profile_cars_count,  cars.size() + " "+this.getResources().getString(R.string.vehicles));

			for (Car car : (List<Car>) cars) {
				// The row is inflated with a null parent, so its root layout params are not
				// applied before addView.
				View carRow = this.getLayoutInflater().inflate(R.layout.car_row, null);
				carsList.addView(carRow);

				int iconVisibility = View.INVISIBLE;
				// Only the default car shows the marker. INVISIBLE still reserves the marker's
				// space, so all rows line up.
				if( car.isDefault() )
					iconVisibility = View.VISIBLE;
				carRow.findViewById(R.id.car_row_default_icon).setVisibility(iconVisibility);

				((TextView)carRow.findViewById(R.id.car_row_model)).setText(car.getDescription() + " - " + car.getFreeSeats() +" "+this.getResources().getString(R.string.seats));
				
				// Each listener captures its own car, so a delete or a tap acts on that row's car.
				carRow.findViewById(R.id.car_row_delete).setOnClickListener(new DeleteCarClickListener(this, car));
				carRow.setOnClickListener(new CarRowClickListener(this, car));
				

			}
		}
		else
			this.setTextViewTextRes(R.id.profile_cars_count, R.string.passenger);
		
	}

	@Override
	public String getHelpSegment() {
		return "#profiledit";		
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 delivers a content Uri, which is decoded as a bitmap.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// try-with-resources closes the stream after decoding. If the Uri cannot be read,
				// only a log line is written and the previous newPhoto is kept.
				try (InputStream inputStream = AppReference.instance.getContentResolver().openInputStream(data.getData())) {
					this.newPhoto = new BitmapDrawable(AppReference.instance.getResources(), inputStream);
					this.showPhoto(this.newPhoto);
				} 
				catch (Exception e) {
					Log.d(TAG, "can't access image");
				}
			}
			break;
		}

	}

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleRes(R.string.profile);
        setContentView(R.layout.activity_edit_profile);

        // The dialog covers setup and is dismissed at the end of onCreate, once the profile is
        // bound.
        this.showProgressDialog();



        // ArrayList.add(index, item) requires index <= size. These calls therefore rely on
        // ascending ordinals in this order, which makes each list position equal to its Gender
        // ordinal.
        ArrayList<String> genderList = new ArrayList<>(3);
        genderList.add(Gender.MALE.ordinal(),this.getResources().getString(R.string.gender_man));
        genderList.add(Gender.FEMALE.ordinal(),this.getResources().getString(R.string.gender_women));
        // NONE gets an empty label, which showProfile selects when a profile has no gender.
        genderList.add(Gender.NONE.ordinal(),"");

        genderSpinner = (MfaSpinner)findViewById(R.id.profile_edit_gender);
        genderSpinner.setItems(genderList);



        firstNameEdit = (EditText) findViewById(R.id.profile_edit_first_name);
        lastNameEdit = (EditText) findViewById(R.id.profile_edit_last_name);
        phoneEdit = (EditText) findViewById(R.id.profile_edit_phone);
        emailView = (TextView) findViewById(R.id.profile_edit_email);
        nameView = (TextView) findViewById(R.id.profile_name);


        // x runs from MAX_YEAR down to MIN_YEAR + 1, giving 150 entries, newest first.
        List<String> yearItems = new ArrayList<>(MAX_YEAR - MIN_YEAR);
        for (int x = MAX_YEAR; x > MIN_YEAR; x--) {
            yearItems.add(String.valueOf(x));
        }

        this.yearSpinner = (MfaSpinner)findViewById(R.id.profile_edit_year);
        this.yearSpinner.setItems(yearItems);





        findViewById(R.id.profile_add_car).setOnClickListener(new AddCarClickListener(this));

        findViewById(R.id.add_photo_btn).setOnClickListener(new AddPhotoClickListener(this));

        // Starts without a pending photo, so saving without choosing one sends only the profile.
        this.newPhoto = null;

        // Binding has to follow the spinner and field setup above, because showProfile writes into
        // those views.
        this.showProfile(UserService.getInstance().ensureProfile());
        progressDialog.dismiss();
    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reuses the new-trip menu for its save action and hides the two items that do not apply
		// to a profile.
		super.onCreateOptionsMenu(menu);		
		this.getMenuInflater().inflate(R.menu.menu_new_trip, menu);
        menu.findItem(R.id.action_activity_change).setVisible(false);
        menu.findItem(R.id.action_delete_trip).setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		if(item.getItemId() == R.id.action_save) {

				// Each call receives the previous result, so hasError ends true if any of the
				// three fields fails.
				boolean hasError = validateRequiredField(firstNameEdit,false);
			hasError = validateRequiredField(lastNameEdit,  hasError);

			hasError = validateRequiredField(phoneEdit, hasError);
			if (hasError) {
				// The event is consumed without saving, so the form stays open.
				consumed = true;
			} else {
				// Edits are written directly into the object returned by ensureProfile before the
				// update is sent.
				Person profile = UserService.getInstance().ensureProfile();



				int genderIndex = genderSpinner.getSpinner().getSelectedItemPosition();
				// The spinner position maps back to Gender by ordinal, matching how the list was
				// built in onCreate.
				profile.setGender(Gender.values()[genderIndex]);

				profile.setFirstName(firstNameEdit.getText().toString());
				profile.setLastName(lastNameEdit.getText().toString());
				profile.setPhone(phoneEdit.getText().toString());
				String selectedYear = yearSpinner.getSpinner().getSelectedItem().toString();
				// Only a year is chosen, so both the month and day arguments are passed as 1.
				profile.setBirthDate(new BirthYear(Integer.parseInt(selectedYear), 1, 1));
				this.showProgressDialog();

				// UPDATE_PHOTO when a new photo was chosen, otherwise UPDATE_USER. It is set
				// before execute so evaluate and deliver see it.
				this.pendingAction = ProfileAction.UPDATE_PHOTO;
				if (this.newPhoto == null) {
					this.pendingAction = ProfileAction.UPDATE_USER;
				}

                // With a photo, two jobs are queued: first the profile update, then the image id.
                // evaluate treats the image id as an avatar upload when it is a Long, and deliver
                // finishes the screen on that result.
                dataStore.execute(this, profile);
				if (this.newPhoto != null)
                    dataStore.execute(this, profile.getImageId());
			}
		}
		else {
            consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}
    
  
}
