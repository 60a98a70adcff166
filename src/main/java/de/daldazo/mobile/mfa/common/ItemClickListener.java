/*
 * Forwards a click on a list row to its TripViewHolder's onItemClicked hook.
 */
package de.daldazo.mobile.mfa.common;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final TripViewHolder holder;

    ItemClickListener(TripViewHolder viewHolder) {
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        holder.onItemClicked();
    }
}
