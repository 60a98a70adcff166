/*
 * Click listener that opens the fellow profile screen, passing the holder's userId as the "userId"
 * long extra.
 */
package de.daldazo.mobile.mfa.companies;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.daldazo.mobile.mfa.profile.ProfileViewFellowActivity;

class ProfileClickListener implements View.OnClickListener {
    final CompanyViewHolder holder;
    final Context context;

    ProfileClickListener(CompanyViewHolder holder, Context context) {
        this.holder = holder;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, ProfileViewFellowActivity.class);
        // Read at click time, so it uses the id from the holder's latest bind; it is 0 when that
        // row had no requester.
        intent.putExtra("userId", holder.userId);
        context.startActivity(intent);
    }
}
