/*
 * Read-only view of the user's own profile inside the drawer layout. showOverview, an override of
 * the drawer base class, receives the profile and fills the header row, contact fields and a
 * generated list of car text views. The editor opens three ways: a tap on the table, the edit menu
 * item, or a drawer item whose action id is R.string.modify. All three use request code 1, and
 * returning from the editor reloads the overview with true.
 */
package de.daldazo.mobile.mfa.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.daldazo.mobile.mfa.model.Car;
import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.common.DrawerActivity;
import de.daldazo.mobile.mfa.overview.DrawerItem;

import java.util.List;

public class ProfileViewActivity extends DrawerActivity {

    final void openProfileEditor() {
        Intent intent = new Intent(this, ProfileEditActivity.class);
        // Request code 1 is the value onActivityResult checks before reloading.
        startActivityForResult(intent, 1);
	}

	@Override
    public void showOverview(Person profile) {
        // The base handling runs first. The profile-specific views are filled only when a profile
        // is present.
        super.showOverview(profile);

        if (profile != null) {
			ProfileHeaderView profileHeaderView = (ProfileHeaderView) findViewById(R.id.header_layout);
			profileHeaderView.bindProfile(profile);
			this.setTextViewText(R.id.profile_phone, profile.getPhone());
			this.setTextViewText(R.id.profile_mail, profile.getEmail());
            if (profile.getBirthDate() != null) {
				this.setTextViewText(R.id.profile_year, ""+ profile.getBirthDate().getYear());

            }
			// Hidden by default, and shown again only when at least one car is listed below.
			findViewById(R.id.profile_cars_row).setVisibility(View.GONE);
			
			ViewGroup carsList = (ViewGroup)findViewById(R.id.profile_cars_list);
			// Cleared so that repeated overview loads do not append duplicate car lines.
			carsList.removeAllViews();
			
			List cars = null;
			try { cars = profile.getCars(); } catch (Exception e) { }
			if (cars != null && cars.size() > 0) {
				findViewById(R.id.profile_cars_row).setVisibility(View.VISIBLE);
				for (Car car : (List<Car>) cars) {
					TextView carView = new TextView(this);
					carView.setText(car.getDescription() + " - " + car.getFreeSeats() +" "+this.getResources().getString(R.string.seats));
                    carView.setTextColor(this.getResources().getColor(R.color.black));
					// Padding is given in pixels: 10 left and right, and 40 below each car line.
					carView.setPadding(10, 0, 10, 40);
					carsList.addView(carView);

				}
			}


		}
    }

	@Override
	protected void onMenuItemSelected(DrawerItem item) {
		super.onMenuItemSelected(item);
		// Drawer items carry a string resource id as their action id, and R.string.modify opens
		// the editor.
		if (item != null && item.getActionId() == R.string.modify) {
			this.openProfileEditor();
		}
	}

	@Override
	public String getHelpSegment() {
		return "#profil";
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the editor reloads the overview, whatever the result code.
		if (requestCode == 1)
			this.loadOverview(true);
	}

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleRes(R.string.profile);
        setContentView(R.layout.activity_view_profile);

        findViewById(R.id.profile_table).setOnClickListener(new ProfileTableClickListener(this));

        // Loads with false on first start, and with true after returning from the editor.
        loadOverview(false);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.getMenuInflater().inflate(R.menu.menu_profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		if (item.getItemId() == R.id.edit_profile) {
			openProfileEditor();
			consumed = true;
        } else {

			consumed = super.onOptionsItemSelected(item);
		}
		
		return consumed;
	}



	@Override
    protected String getCurrentSection() {
        return "";
    }

}
