package de.daldazo.mobile.mfa.common;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.model.DriverRole;

/**
 * Provides access to all drawable related to a DriverRole
 */
public class RoleDrawables {

    /**
     * Get drawables corresponding to the role and whether it is selected
     * @param role
     * @param selected
     * @return resource id
     */
    public static int getRoleIcon(DriverRole role, boolean selected) {
        // Stays -1 when the role matches none of the three cases.
        int resid = -1;
        // Switching on a null enum throws a NullPointerException, unlike getMarkerIcon, which
        // falls back.
        switch (role) {
            case ROLE_DRIVER:
                resid = selected ? R.drawable.ic_car_white : R.drawable.ic_car_black;
                break;
            case ROLE_BOTH:
                resid = selected ? R.drawable.ic_car_and_person_white : R.drawable.ic_car_and_person_black;
                break;
            case ROLE_PASSENGER:
                resid = selected ? R.drawable.ic_person_white : R.drawable.ic_person_black;
                break;
        }
        return resid;
    }

    /**
     * Get map marker drawables corresponding to the role and whether it is selected
     * @param role
     * @param selected
     * @return resource id
     */
    public static int getMarkerIcon(DriverRole role, boolean selected) {
        // Null or unknown roles get the person marker, red when selected.
        int fallback = selected ? R.drawable.marker_person_red : R.drawable.marker_person;

        if (role == null) {
            return fallback;
        }

        switch (role) {
            case ROLE_DRIVER:
                return selected ? R.drawable.marker_car_red : R.drawable.marker_car;
            case ROLE_BOTH:
                return selected ? R.drawable.marker_car_and_person_red : R.drawable.marker_car_and_person;
            case ROLE_PASSENGER:
                return selected ? R.drawable.marker_person_red : R.drawable.marker_person;

            default:
                return fallback;

        }
    }
}
