/*
 * Wraps the marker_info views. The constructor looks them all up once and hides the panel. To show
 * a stop, call bind, then setDirections if there are times, then show; hide closes the panel
 * again. bind hides both time rows, so setDirections must come after bind for the times to appear.
 */
package de.daldazo.mobile.mfa.map;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.RoleDrawables;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.model.Ride;

/**
 * The stop panel under a map (marker_info): who is picked up where, and at what times. It starts
 * hidden and is shown after a marker tap.
 */
public class StopViewHolder {
    private final View root;
    private final ImageView photo, roleIcon, timeIcon, returnTimeIcon;
    private final TextView name, address, time, returnTime;

    public StopViewHolder(Context context, View root) {
        this.root = root;
        photo = (ImageView) root.findViewById(R.id.stop_icon);
        roleIcon = (ImageView) root.findViewById(R.id.stop_role_icon);
        name = (TextView) root.findViewById(R.id.stop_name);
        address = (TextView) root.findViewById(R.id.stop_address);
        timeIcon = (ImageView) root.findViewById(R.id.stop_time_icon);
        time = (TextView) root.findViewById(R.id.stop_time);
        returnTimeIcon = (ImageView) root.findViewById(R.id.stop_return_icon);
        returnTime = (TextView) root.findViewById(R.id.stop_return_time);
        hide();
    }

    /**
     * Shows the stop's passenger and address. The destination may have no passenger. The time
     * rows are hidden until setDirections fills them.
     */
    public void bind(Ride stop) {
        Person passenger = stop.getPassenger();
        // A stop without a passenger gets an empty name, the default person image and no role
        // icon.
        name.setText(passenger == null ? "" : passenger.getDisplayName());
        if (passenger != null && passenger.getPhoto() != null) {
            photo.setImageDrawable(passenger.getPhoto());
        } else {
            photo.setImageResource(R.drawable.ic_max_person);
        }
        if (passenger != null && passenger.getRole() != null) {
            roleIcon.setImageResource(RoleDrawables.getRoleIcon(passenger.getRole(), false));
            roleIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE, so the missing role icon takes no room in the row.
            roleIcon.setVisibility(View.GONE);
        }
        // bind needs a stop with a location; a stop without one throws here.
        address.setText(stop.getLocation().getShortAddress());

        setRowVisible(timeIcon, time, false);
        setRowVisible(returnTimeIcon, returnTime, false);
    }

    /**
     * Fills the time rows. At the start the first time is the departure and the second the return
     * arrival; at the destination the first is the arrival and the second the return departure.
     * An empty second time hides its row.
     */
    public void setDirections(String time, String returnTime, boolean atDestination) {
        this.time.setText(time);
        timeIcon.setImageResource(atDestination ? R.drawable.ic_arrival : R.drawable.ic_departure);
        setRowVisible(timeIcon, this.time, true);

        // A null or empty text hides the return row, e.g. setDirections("08:00", "", false) shows
        // only the departure row.
        boolean hasReturn = returnTime != null && !returnTime.isEmpty();
        this.returnTime.setText(returnTime);
        returnTimeIcon.setImageResource(atDestination ? R.drawable.ic_departure : R.drawable.ic_arrival);
        setRowVisible(returnTimeIcon, this.returnTime, hasReturn);
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    /**
     * The icon and text of a row always change visibility together.
     */
    private void setRowVisible(View icon, View text, boolean visible) {
        icon.setVisibility(visible ? View.VISIBLE : View.GONE);
        text.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
