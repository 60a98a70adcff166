/*
 * Click handler for a proposal row's picture: when its holder has a user id, it starts
 * ProfileViewFellowActivity with that id under the "userId" extra. The id is read at click time,
 * so the handler follows the holder's latest binding, and a null id makes the tap do nothing.
 */
package de.daldazo.mobile.mfa.trips;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.daldazo.mobile.mfa.profile.ProfileViewFellowActivity;

class ProfileClickListener implements View.OnClickListener {
    final ProposalViewHolder holder;
    final Context context;

    ProfileClickListener(ProposalViewHolder proposalViewHolder, Context context) {
        this.holder = proposalViewHolder;
        this.context = context;

    }

    @Override
    public void onClick(View v) {
        if (holder.userId != null) {
            Intent intent = new Intent(context, ProfileViewFellowActivity.class);
            intent.putExtra("userId", holder.userId);
            context.startActivity(intent);
        }

    }
}
