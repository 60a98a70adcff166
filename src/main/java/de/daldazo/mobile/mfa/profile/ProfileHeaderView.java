/*
 * Table row shared by both profile screens. bindProfile fills it with a person's display name, a
 * car count label and a scaled photo. The child views are found by id, so bindProfile needs the
 * row's child layout already in place.
 */
package de.daldazo.mobile.mfa.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.service.ImageCache;

import java.util.List;

public class ProfileHeaderView extends TableRow {

    public ProfileHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileHeaderView(Context context) {
    	super(context);
	}

	public void bindProfile(Person profile) {
		if (profile != null) {
			TextView textView = (TextView) findViewById(R.id.profile_name);
			textView.setText(profile.getDisplayName());
			textView = (TextView) findViewById(R.id.profile_cars_count);
			// Starts as the passenger label and is replaced below once the profile has at least
			// one car. Two cars, for example, give "2 " plus the vehicles string.
			textView.setText(R.string.passenger);
			List cars = null;
			// A failure while reading the cars counts as having none.
			try { cars = profile.getCars();  } catch (Exception e) { }
			if (cars != null && cars.size() > 0) {
				if(cars.size() == 1)
					textView.setText("1 "+this.getResources().getString(R.string.vehicle));
				else
					textView.setText(cars.size() + " "+this.getResources().getString(R.string.vehicles));
				
			}
			ImageView imageView = (ImageView) findViewById(R.id.profile_photo);
			// Without a photo, the image view keeps its current drawable.
			if (profile.getPhoto() != null)
				imageView.setImageBitmap(ImageCache.getInstance().scaleBitmap(profile.getPhoto()));
		}
	}

}
