/*
 * Tests the own profile, its editing with a new photo and cars, the JSON mapping of profiles, and
 * another user's profile, against BackendStub. openOwnProfile logs in, clicks the drawer header
 * and launches ProfileViewActivity from the recorded intent. openEdit opens the edit screen with
 * startActivityForResult and passes its intent out through a one-element array. Tests later hand
 * that intent back to the view with receiveResult, and the view then reloads the profile. Saved
 * data is checked on the UserService singleton's cached profile. Stopping BackendStub makes the
 * server unreachable for the failure cases.
 */
package de.daldazo.mobile.mfa.profile;

import static de.daldazo.mobile.mfa.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.shared.profile.data.model.types.Gender;

import backend.BackendStub;
import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.TestSupport;
import de.daldazo.mobile.mfa.common.MfaSpinner;
import de.daldazo.mobile.mfa.common.NewCarDialog;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.overview.DrawerAdapter;
import de.daldazo.mobile.mfa.overview.DrawerItem;
import de.daldazo.mobile.mfa.service.UserService;
import de.daldazo.mobile.mfa.trips.TripsOverviewActivity;

/**
 * Issue 16: the own profile from the drawer header, editing it with a new photo, the cars, and
 * another user's profile, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        // Every test starts from the seeded backend data, so edits made by one test do not show up
        // in another.
        TestSupport.freshBackend();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static DrawerItem drawerHeader(Activity activity) {
        ListView drawer = activity.findViewById(R.id.left_drawer_list);
        // Position 0 is the header item, which carries the user's name as title and the car count
        // as subtitle.
        return ((DrawerAdapter) drawer.getAdapter()).getDrawerItem(0);
    }

    private static Dialog lastProgress() {
        Dialog progress = null;
        // ShadowDialog lists dialogs in the order they were shown. This keeps the last
        // ProgressDialog and returns null if none was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof ProgressDialog ? dialog : progress;
        }
        return progress;
    }

    private static EditText edit(Object window, int id) {
        // Activity and Dialog share no type that declares findViewById, so each kind is cast
        // separately; NewCarDialog goes through the Dialog branch.
        return window instanceof Activity ? ((Activity) window).findViewById(id) : ((Dialog) window).findViewById(id);
    }

    /** Logs in as anna and opens her profile through the drawer's header. */
    private static ProfileViewActivity openOwnProfile() {
        // login returns the intent used to launch the overview as that user.
        TripsOverviewActivity overview = TestSupport.launch(TripsOverviewActivity.class, TestSupport.login("anna"));
        ((ListView) overview.findViewById(R.id.left_drawer_list)).performItemClick(null, 0, 0);
        // A null row view is enough for the header click at position 0, because only the position
        // is used to pick the target.
        Intent next = TestSupport.nextStarted(overview);
        assertEquals(ProfileViewActivity.class.getName(), next.getComponent().getClassName());
        ProfileViewActivity view = TestSupport.launch(ProfileViewActivity.class, next);
        // The profile loads asynchronously, so the name field stays empty until the data has
        // arrived.
        waitFor(() -> text(view, R.id.profile_name).length() > 0);
        return view;
    }

    /** Opens the edit screen through the view's menu or a tap on the table, returns it with its intent. */
    private static ProfileEditActivity openEdit(ProfileViewActivity view, Intent[] editIntent, boolean menu) {
        if (menu) {
            // The menu path must report the item as handled.
            assertTrue(view.onOptionsItemSelected(new RoboMenuItem(R.id.edit_profile)));
        } else {
            // Tapping the profile table opens the same edit screen as the menu.
            view.findViewById(R.id.profile_table).performClick();
        }
        ShadowActivity.IntentForResult started = shadowOf(view).getNextStartedActivityForResult();
        // The view starts the edit screen with request code 1, and only a result delivered for
        // that request makes it reload.
        assertEquals(1, started.requestCode);
        // The array works as an out-parameter so the caller can later return a result for exactly
        // this intent.
        editIntent[0] = started.intent;
        return TestSupport.launch(ProfileEditActivity.class, started.intent);
    }

    @Test
    public void ownProfileFromDrawerHeader() {
        ProfileViewActivity view = openOwnProfile();
        assertEquals("Anna Berger", text(view, R.id.profile_name));
        assertEquals("1 Fahrzeug", text(view, R.id.profile_cars_count));
        assertEquals("+49 5361 100011", text(view, R.id.profile_phone));
        assertEquals("anna.berger@example.com", text(view, R.id.profile_mail));
        assertEquals("1984", text(view, R.id.profile_year));
        ViewGroup cars = view.findViewById(R.id.profile_cars_list);
        // The car row joins the description with the free-seat count.
        assertEquals("VW Golf, silver - 3 Freie Plätze", ((TextView) cars.getChildAt(0)).getText().toString());
        assertEquals("Anna Berger", drawerHeader(view).getTitle());
        // The drawer header on this screen shows the same name and count as the profile view.
        assertEquals("1 Fahrzeug", drawerHeader(view).getSubtitle());
    }

    @Test
    public void editSavesProfileAndPhotoAndViewShowsThem() throws Exception {
        ProfileViewActivity view = openOwnProfile();
        Intent[] editIntent = new Intent[1];
        ProfileEditActivity edit = openEdit(view, editIntent, true);
        assertEquals("+49 5361 100011", text(edit, R.id.profile_edit_phone));
        edit(edit, R.id.profile_edit_first_name).setText("Annika");
        edit(edit, R.id.profile_edit_phone).setText("+49 170 555");
        ((MfaSpinner) edit.findViewById(R.id.profile_edit_gender)).getSpinner().setSelection(0);
        ((MfaSpinner) edit.findViewById(R.id.profile_edit_year)).getSpinner().setSelection(2014 - 1990);

        // the picker's answer: a PNG file
        File png = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40 x 30 px bitmap encoded as PNG gives the photo picker a real image file to
            // return.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The add-photo button starts a GET_CONTENT picker for a result instead of opening a view
        // of its own.
        edit.findViewById(R.id.add_photo_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Hands the edit screen a picker result that points at the PNG file.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // The save runs asynchronously, and the screen finishes only after it has succeeded.
        waitFor(edit::isFinishing);
        // A positive image id in the cached profile shows that the photo was uploaded and its id
        // kept.
        assertTrue(UserService.getInstance().getCachedProfile().getImageId() > 0);

        // The view reloads the profile only when it gets the result for the edit request.
        shadowOf(view).receiveResult(editIntent[0], Activity.RESULT_OK, null);
        waitFor(() -> text(view, R.id.profile_phone).equals("+49 170 555"));
        assertEquals("anna.berger@example.com", text(view, R.id.profile_mail));
        assertEquals("Annika Berger", text(view, R.id.profile_name));
        // The year spinner was set to position 2014 - 1990 = 24 and shows 1990, so its list runs
        // downward from 2014 at position 0.
        assertEquals("1990", text(view, R.id.profile_year));
        assertEquals("Annika Berger", drawerHeader(view).getTitle());
        // the reloaded profile comes from the server, its photo too
        assertNotNull(UserService.getInstance().getCachedProfile().getPhoto());
        ImageView photo = view.findViewById(R.id.profile_photo);
        // The photo view must no longer show the default person drawable.
        assertNotEquals(R.drawable.ic_max_person, shadowOf(photo.getDrawable()).getCreatedFromResId());
        // Gender spinner position 0 was saved as MALE.
        assertEquals("MALE", String.valueOf(UserService.getInstance().getCachedProfile().getGender()));
    }

    @Test
    public void emptyFieldOrServerDownKeepsTheForm() {
        ProfileViewActivity view = openOwnProfile();
        ProfileEditActivity edit = openEdit(view, new Intent[1], false);
        EditText lastName = edit(edit, R.id.profile_edit_last_name);
        lastName.setText("");
        edit(edit, R.id.profile_edit_phone).setText("");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // The blank last name is flagged with the required-field message.
        assertEquals("Pflichtfeld", String.valueOf(lastName.getError()));
        assertNotNull(edit(edit, R.id.profile_edit_phone).getError());
        // Validation errors keep the edit screen open.
        assertFalse(edit.isFinishing());
        // The server still holds the old last name, so nothing was sent.
        assertEquals("Berger", UserService.getInstance().fetchProfile(11L).getLastName());

        // with the server down, a valid save shows the failure and keeps the form open
        lastName.setText("Berger");
        edit(edit, R.id.profile_edit_phone).setText("+49 170 555");
        // Starting and at once stopping BackendStub leaves no server answering, so the next save
        // fails.
        BackendStub.start().stop();
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // The failure dialog must be confirmed before the screen is checked again.
        TestSupport.confirmFailure(edit);
        assertFalse(edit.isFinishing());
    }

    @Test
    public void carsAddEditDeleteFollowInListAndDrawer() {
        ProfileViewActivity view = openOwnProfile();
        Intent[] editIntent = new Intent[1];
        ProfileEditActivity edit = openEdit(view, editIntent, true);
        ViewGroup cars = edit.findViewById(R.id.profile_cars_list);

        // add: anna already has a default car, so the new one can't be the default
        edit.findViewById(R.id.profile_add_car).performClick();
        NewCarDialog dialog = (NewCarDialog) ShadowDialog.getLatestDialog();
        // The default-car switch is hidden, so a second car cannot take over the default flag when
        // it is added.
        assertEquals(View.GONE, dialog.findViewById(R.id.standard_car_combo).getVisibility());
        dialog.findViewById(R.id.add_car_button).performClick();
        // Adding without a model is refused and marks the model field with an error.
        assertNotNull(edit(dialog, R.id.car_model).getError());
        edit(dialog, R.id.car_model).setText("Seat Ibiza");
        ((MfaSpinner) dialog.findViewById(R.id.free_seats_combo)).getSpinner().setSelection(3);
        dialog.findViewById(R.id.add_car_button).performClick();
        // The car is saved asynchronously, so the list is checked only once its second row has
        // appeared.
        waitFor(() -> cars.getChildCount() == 2);
        assertEquals("2 Fahrzeuge", text(edit, R.id.profile_cars_count));
        View added = cars.getChildAt(1);
        // Spinner position 3 shows as 4 free seats, so the seat choices start at 1 at position 0.
        assertEquals("Seat Ibiza - 4 Freie Plätze", ((TextView) added.findViewById(R.id.car_row_model)).getText().toString());
        // INVISIBLE hides the default icon on the new row but keeps its space, so rows stay
        // aligned.
        assertEquals(View.INVISIBLE, added.findViewById(R.id.car_row_default_icon).getVisibility());
        assertEquals(View.VISIBLE, cars.getChildAt(0).findViewById(R.id.car_row_default_icon).getVisibility());

        // edit the default car: its default flag may change
        cars.getChildAt(0).performClick();
        NewCarDialog editDialog = (NewCarDialog) ShadowDialog.getLatestDialog();
        // The default switch is shown when the existing default car is edited.
        assertEquals(View.VISIBLE, editDialog.findViewById(R.id.standard_car_combo).getVisibility());
        assertEquals("VW Golf, silver", edit(editDialog, R.id.car_model).getText().toString());
        edit(editDialog, R.id.car_model).setText("VW Golf, black");
        editDialog.findViewById(R.id.add_car_button).performClick();
        // Only the start is compared, because the row text also carries the seat count.
        waitFor(() -> ((TextView) cars.getChildAt(0).findViewById(R.id.car_row_model)).getText().toString()
                .startsWith("VW Golf, black"));

        // delete the new car
        cars.getChildAt(1).findViewById(R.id.car_row_delete).performClick();
        // Deleting the second car takes the count back to one.
        waitFor(() -> cars.getChildCount() == 1);
        assertEquals("1 Fahrzeug", text(edit, R.id.profile_cars_count));
        cars.getChildAt(0).findViewById(R.id.car_row_delete).performClick();
        waitFor(() -> cars.getChildCount() == 0);
        // Zero cars shows the passenger label "Mitfahrer" instead of a count.
        assertEquals("Mitfahrer", text(edit, R.id.profile_cars_count));

        edit.finish();
        // Car changes are saved at once, so even a cancelled edit result makes the view reload and
        // show the new car state.
        shadowOf(view).receiveResult(editIntent[0], Activity.RESULT_CANCELED, null);
        waitFor(() -> text(view, R.id.profile_cars_count).equals("Mitfahrer"));
        // With no cars the cars row is hidden on the view screen.
        assertEquals(View.GONE, view.findViewById(R.id.profile_cars_row).getVisibility());
        // The drawer header loses its subtitle as well.
        assertEquals(null, drawerHeader(view).getSubtitle());
    }

    @Test
    public void profileJsonBothWays() throws Exception {
        // The input covers an empty gender string, birthDate as a [year, month, day] array, and
        // one car that has only an id.
        Person person = UserService.parseProfile(new JSONObject("{\"id\":5,\"firstName\":\"Eva\",\"gender\":\"\","
                + "\"phoneNumber\":\"123\",\"email\":\"e@x\",\"birthDate\":[1980,5,6],\"cars\":[{\"id\":1},"
                + "{\"id\":2,\"description\":\"Up\",\"freeSeats\":3,\"isDefault\":true}]}"));
        // An empty gender string is parsed as Gender.NONE.
        assertEquals(Gender.NONE, person.getGender());
        // The third array element, 6, becomes the day.
        assertEquals(6, person.getBirthDate().getDay());
        // Only the car marked isDefault is the default car; car 1, which has no flag, is not.
        assertEquals(Long.valueOf(2), person.getDefaultCar().getId());
        // The parser copies the profile id 5 into each car's userId.
        assertEquals(Long.valueOf(5), person.getDefaultCar().getUserId());
        // toJson wraps the profile fields in a "root" object.
        JSONObject root = UserService.toJson(person).getJSONObject("root");
        // birthDate is written back as an array in the same year, month, day order.
        assertEquals("[1980,5,6]", root.getJSONArray("birthDate").toString());
        assertEquals("123", root.getString("phoneNumber"));
        assertEquals("NONE", root.getString("gender"));
        // A parsed profile without imageId is sent without that key.
        assertFalse(root.has("imageId"));
        // a profile without birth date is sent without it
        assertFalse(UserService.toJson(UserService.parseProfile(new JSONObject("{\"id\":5}")))
                .getJSONObject("root").has("birthDate"));
    }

    @Test
    public void fellowProfileShowsUserAndFailedFetchClosesProgress() {
        TestSupport.login("anna");
        // The fellow screen reads the user to show from the "userId" extra.
        Intent intent = new Intent().putExtra("userId", 12L);
        ProfileViewFellowActivity fellow = TestSupport.launch(ProfileViewFellowActivity.class,
                intent.setClassName("de.daldazo.mobile.mfa", ProfileViewFellowActivity.class.getName()));
        waitFor(() -> text(fellow, R.id.profile_name).length() > 0);
        assertEquals("Bernd Kaiser", text(fellow, R.id.profile_name));
        assertEquals("1 Fahrzeug", text(fellow, R.id.profile_cars_count));
        assertEquals("bernd.kaiser@example.com", text(fellow, R.id.profile_mail));
        // The cars row stays hidden on another user's profile even when that user has a car.
        assertEquals(View.GONE, fellow.findViewById(R.id.profile_cars_row).getVisibility());
        // After a successful load the progress dialog is closed.
        assertFalse(lastProgress().isShowing());

        // No user exists for id 999, so this fetch fails.
        intent.putExtra("userId", 999L);
        ProfileViewFellowActivity missing = TestSupport.launch(ProfileViewFellowActivity.class, intent);
        Dialog progress = lastProgress();
        // The progress dialog is still showing while the failure is pending.
        assertTrue(progress.isShowing());
        // the progress dialog stays up until the failure is confirmed
        TestSupport.confirmFailure(missing);
        waitFor(() -> !progress.isShowing());
        // After the failed fetch the name field stays empty.
        assertEquals("", text(missing, R.id.profile_name));
    }
}
