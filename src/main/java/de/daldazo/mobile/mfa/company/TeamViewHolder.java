/*
 * Fills a team header view from a trip with its name, thumbnail or default icon, member count,
 * duration with a unit, distance and schedule text. CompanyMapFragment calls bind again after a
 * new route has set the trip's distance and duration, so the header shows the new values.
 */
package de.daldazo.mobile.mfa.company;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.model.TripSearch;
import de.daldazo.mobile.mfa.model.Trip;
import de.daldazo.mobile.mfa.service.ImageCache;

public class TeamViewHolder {
    private final ImageView teamIcon;
    private final TextView teamName,memberCountView,durationView,distanceView,frequencyView;

    public TeamViewHolder(View v) {
        teamIcon = (ImageView) v.findViewById(R.id.team_icon);
        teamName = (TextView) v.findViewById(R.id.team_name);
        memberCountView = (TextView) v.findViewById(R.id.member_count);
        durationView = (TextView) v.findViewById(R.id.duration);
        distanceView = (TextView) v.findViewById(R.id.distance);
        frequencyView = (TextView) v.findViewById(R.id.frequency);
    }

    public void bind(Trip item) {
        teamName.setText(item.getName());
        if(item.getThumbnail()!=null)
            teamIcon.setImageBitmap(ImageCache.getInstance().scaleBitmap(item.getThumbnail()));
        else
            teamIcon.setImageDrawable(AppReference.getAppContext().getResources()
                    .getDrawable(R.drawable.ic_max_person));
        // Concatenating with "" makes the count text; an int passed to setText would be read as a
        // resource id.
        memberCountView.setText("" + item.getMemberCount());

        // Resources are taken from a view, since this class holds no Context. A duration of 25
        // shows as "25" followed by a space and the time_unit string.
        durationView.setText(String.valueOf(item.getDuration())
                + " " + distanceView.getResources().getString(R.string.time_unit));
        distanceView.setText(item.getDistanceText());
        // The schedule text is built from the frequency and the day mask.
        frequencyView.setText(TripSearch.describeSchedule(item.getFrequency(),item.getDays()));
    }

}
