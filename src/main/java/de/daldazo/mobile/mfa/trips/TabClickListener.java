/*
 * Stores its tab tag on the trip row's holder, then performs a click on the whole row, so the
 * row's own click handling sees that tag.
 */
package de.daldazo.mobile.mfa.trips;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final TripDetailViewHolder holder;
    final View row;
    final String tag;

    TabClickListener(TripDetailViewHolder tripDetailViewHolder, String tag, View row) {
        this.holder = tripDetailViewHolder;
        this.tag = tag;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        holder.tag = tag;
        row.performClick();
    }
}
