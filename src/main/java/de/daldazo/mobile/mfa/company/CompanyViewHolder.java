/*
 * Holds one row for a trip in the company lists. bind fills the name, logo, member count, duration
 * and distance, and the mode string picks which extra widgets show. Tapping the row or its icon
 * stores the trip in CompanyMapActivity.pendingCompany and opens CompanyMapActivity; the icon also
 * adds the "request" tag.
 */
package de.daldazo.mobile.mfa.company;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.common.TripViewHolder;
import de.daldazo.mobile.mfa.model.RideSummary;
import de.daldazo.mobile.mfa.model.Trip;
import de.daldazo.mobile.mfa.service.ImageCache;

public class CompanyViewHolder extends TripViewHolder 
{

    public final ImageView logoView;
    public final TextView nameView, memberCountView, durationView,messageView;
    public final View iconView, paramView;
    public final TextView distanceView;
    /**
     * Set by bind and read by onItemClicked and RequestButtonClickListener, so neither should fire
     * before a bind.
     */
    Trip company;

	public CompanyViewHolder(View v,Context context) {
        super(v,context);
        logoView = (ImageView) v.findViewById(R.id.company_logo);
        nameView = (TextView) v.findViewById(R.id.company_name);
		memberCountView = (TextView) v.findViewById(R.id.member_count);
		durationView = (TextView) v.findViewById(R.id.duration);
		distanceView = (TextView) v.findViewById(R.id.distance);
		messageView = (TextView) v.findViewById(R.id.message);
		iconView = v.findViewById(R.id.company_icon);
        paramView = v.findViewById(R.id.company_param);
		iconView.setOnClickListener(new RequestButtonClickListener(this, context));
	}

	public void bind(Trip item, String mode) {
        // The superclass binds a RideSummary that wraps the same trip.
        super.bind(new RideSummary(item));
        company = item;
		nameView.setText(item.getName());
		if(item.getThumbnail()!=null)
			logoView.setImageBitmap(ImageCache.getInstance().scaleBitmap(item.getThumbnail()));
		else
			logoView.setImageDrawable(AppReference.getAppContext().getResources()
					.getDrawable(R.drawable.ic_max_person));
		// Concatenating with "" makes the count text; passing an int to setText would be read as a
		// resource id.
		memberCountView.setText(""+item.getMemberCount());
		
		durationView.setText(item.getDuration()+" min");
		distanceView.setText(item.getDistanceText());
		
		// mode must be non-null, since equals is called on it.
		if(mode.equals("request"))
			messageView.setVisibility(View.VISIBLE);
		else
			messageView.setVisibility(View.GONE);
		
		// "company" shows the icon and params, "request" shows the message and hides the params,
		// and any other mode hides the message and icon but shows the params.
		iconView.setVisibility(mode.equals("company")?View.VISIBLE:View.GONE);
		paramView.setVisibility(mode.equals("request")?View.GONE:View.VISIBLE);
		
		int count = item.getWaitingCount();

		
		if(mode.equals("company")){
			ImageView icon = (ImageView) itemView.findViewById(R.id.tab_icon);
			icon.setImageResource(R.drawable.ic_tab_anfragen_grey);
			TextView count_all = (TextView) itemView.findViewById(R.id.count_all);
			count_all.setTextColor(context.getResources().getColor(R.color.vwag_grey));
			count_all.setText(count+"");
			// e.g. a count of 0 shows the grey "0" and no red badge, while a count of 3 hides the
			// grey text and shows the red circle with "3".
			count_all.setVisibility(count==0?View.VISIBLE:View.GONE);
			
			TextView count_new = (TextView) itemView.findViewById(R.id.count_new);
			if(count>0){
				itemView.findViewById(R.id.red_circle).setVisibility(View.VISIBLE);
				count_new.setVisibility(View.VISIBLE);
				count_new.setText(count+"");
			}else{
				itemView.findViewById(R.id.red_circle).setVisibility(View.GONE);
				count_new.setVisibility(View.GONE);
			}
		}
	}

    @Override
    public void onItemClicked()
    {
        CompanyMapActivity.pendingCompany = company;
        Intent i = new Intent(context, CompanyMapActivity.class);
        context.startActivity(i);
    }
}
