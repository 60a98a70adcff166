package de.daldazo.mobile.mfa.service;

import java.util.Comparator;

import de.daldazo.mobile.mfa.model.Ride;

/**
 * Orders rides ascending by seat count, used as sort order; equal counts compare as 0.
 */
final class WaypointComparator implements Comparator {
    public int compareBySortOrder(Ride obj1, Ride obj2)

    {
        return obj1.getSeatCount()<obj2.getSeatCount()?-1:(obj1.getSeatCount()>obj2.getSeatCount()?1:0);

    }
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareBySortOrder((Ride)lhs,(Ride)rhs);
    }

}
