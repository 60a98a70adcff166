/*
 * Opens CompanyMapActivity for the holder's trip with the tag "request". The trip goes through the
 * static pendingCompany field, since only the tag travels in the intent.
 */
package de.daldazo.mobile.mfa.company;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class RequestButtonClickListener implements View.OnClickListener
{
	final CompanyViewHolder holder;
	final Context context;

	RequestButtonClickListener(CompanyViewHolder h, Context c)
	{holder = h;context = c;}

	@Override
	public void onClick(View v)
	{
		CompanyMapActivity.pendingCompany = holder.company;
		Intent i = new Intent(context, CompanyMapActivity.class);
		i.putExtra("tag","request");
		context.startActivity(i);
	}
}
