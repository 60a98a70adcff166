package de.daldazo.mobile.mfa.service;

import java.util.Comparator;

import de.daldazo.mobile.mfa.model.Ride;

/**
 * Orders rides ascending by sort order; equal orders compare as 0.
 */
final class WaypointComparator implements Comparator {
    public int compareBySortOrder(Ride first, Ride second)

    {
        return first.getSortOrder()<second.getSortOrder()?-1:(first.getSortOrder()>second.getSortOrder()?1:0);

    }
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareBySortOrder((Ride)lhs,(Ride)rhs);
    }

}
