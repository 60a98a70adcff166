/*
 * Shows one entry of the trip list, which is either a section header or a trip with three tabs:
 * proposals, requests and carpools. An entry counts as a trip only when its label is exactly
 * "Item"; any other label makes the row a header whose text is chosen by the label. Tab views
 * carry TabClickListeners that store a tag here before clicking the row. onItemClicked then starts
 * the detail class with the trip id and that tag, so the detail screen can open on the chosen tab.
 */
package de.daldazo.mobile.mfa.trips;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.TripViewHolder;
import de.daldazo.mobile.mfa.model.RideSummary;
import de.daldazo.mobile.mfa.model.TripSearch;

public class TripDetailViewHolder extends TripViewHolder {
    public final TextView headerText;
    public final View footerPart;

    public final View itemPart;
    public final View proposalTab;
    public final View requestTab;
    public final View companyTab;

    /**
     * Defaults to proposal; it is set by TabClickListener and sent along with the trip id when the
     * row opens the detail view.
     */
    String tag = "proposal";
    private Class detailClass;
    private TripSearch trip;

    public final TextView companyNameText;

    public TripDetailViewHolder(View view, Context context, Class detailClass) {
        super(view, context);
        this.detailClass = detailClass;
        headerText = (TextView) itemView.findViewById(R.id.header_part);
        footerPart = itemView.findViewById(R.id.footer_part);
        itemPart = itemView.findViewById(R.id.item_part);
        companyNameText = (TextView) itemView.findViewById(R.id.company_name);
        proposalTab = view.findViewById(R.id.proposal);
        requestTab = view.findViewById(R.id.request);
        companyTab = view.findViewById(R.id.company);

        // Tabs missing from the layout are skipped by setClickHandler.
        setClickHandler(proposalTab, view, "proposal");
        setClickHandler(requestTab, view, "request");
        setClickHandler(companyTab, view, "company");
    }

    /**
     * Example: countAll 3 with countNewVisible true and alwaysShowCountAll false shows the badge
     * with 3 and hides the plain count. countAll 0 shows a grey 0 instead. With alwaysShowCountAll
     * true, only the grey count shows. A disabled tab with 0 shows neither.
     */
    private void setTabState(View item, int icon, int countAll, boolean countNewVisible, boolean alwaysShowCountAll) {
        ((ImageView) item.findViewById(R.id.tab_icon)).setImageResource(icon);

        // the plain count shows when forced or when an enabled tab has no entries,
        // otherwise a positive count of an enabled tab shows in the red badge
        TextView textAll = (TextView) item.findViewById(R.id.count_all);
        textAll.setTextColor(item.getContext().getResources().getColor(R.color.vwag_grey));
        textAll.setText(countAll + "");
        textAll.setVisibility(alwaysShowCountAll || (countAll == 0 && countNewVisible) ? View.VISIBLE : View.GONE);

        TextView textNew = (TextView) item.findViewById(R.id.count_new);
        View circle = item.findViewById(R.id.red_circle);
        if (countAll > 0) {
            // A zero count leaves the badge text unchanged; the badge is hidden in that case
            // anyway.
            textNew.setText("" + countAll);
        }
        boolean countNew = false;
        if (!alwaysShowCountAll && countAll > 0 && countNewVisible) {
            countNew = true;
        }
        circle.setVisibility(countNew ? View.VISIBLE : View.GONE);
        textNew.setVisibility(countNew ? View.VISIBLE : View.GONE);
    }

    private void setClickHandler(View item, View row, String tag) {
        if (item != null) item.setOnClickListener(new TabClickListener(this, tag, row));
    }

    public void bind(TripSearch item, boolean showCompanyHeader, boolean last) {
        trip = item;
        // The label must not be null; only the exact text "Item" marks a trip row.
        final boolean itemValid = trip.getLabel().equals("Item");

        // The header and item parts are toggled together, keyed on the header view being present.
        if (headerText != null) {
            headerText.setVisibility(itemValid ? View.GONE : View.VISIBLE);
            itemPart.setVisibility(itemValid ? View.VISIBLE : View.GONE);
        }

        if (footerPart != null) {
            footerPart.setVisibility(last ? View.VISIBLE : View.GONE);
        }

        if (itemValid) {
            super.bindHighlighted(new RideSummary(trip), this.detailClass==null);
            if (companyNameText != null) {
                // The company name shows only when headers are wanted and the name is non-empty.
                boolean showCompanyText = showCompanyHeader && trip.getName()!=null && trip.getName().length()>0;
                companyNameText.setVisibility(showCompanyText ? View.VISIBLE : View.GONE);
                companyNameText.setText(trip.getName());
            }

            if (proposalTab != null) {
                // Unconfirmed trips get disabled icons. Because countNewVisible follows
                // isActive, their badges stay hidden too.
                int icon = trip.isActive() ? R.drawable.ic_tab_vorschlaege_grey : R.drawable.ic_tab_vorschlaege_grey_disabled;
                setTabState(proposalTab, icon, trip.getMatchCount(), trip.isActive(), false);
                icon = trip.isActive() ? R.drawable.ic_tab_anfragen_grey : R.drawable.ic_tab_anfragen_grey_disabled;
                setTabState(requestTab, icon, trip.getCarpoolRequestCount(), trip.isActive(), false);
                // The carpool tab always uses the enabled icon and always shows its plain count,
                // never a badge.
                setTabState(companyTab, R.drawable.ic_tab_fahrgemeinschaften_grey, trip.getCarpoolCount(), true, true);
            }
            // Replaces the handler set in the constructor: for an inactive trip, tapping the
            // request tab selects the proposal tab instead.
            setClickHandler(requestTab, itemView, trip.isActive() ? "request" : "proposal");
        } else {
            // Any label other than this exact text gets the without-sharers heading.
            int headerRes = trip.getLabel().equals("Trips with company header") ? R.string.trips_with_sharers : R.string.trips_without_sharers;
            if (headerText != null) headerText.setText(context.getResources().getString(headerRes));
        }
    }

    @Override
    public void onItemClicked() {
        // Header rows and holders without a detail class ignore clicks.
        if (detailClass != null && trip.getLabel().equals("Item")) {
            Intent myIntent = new Intent(context, this.detailClass);
            Bundle bundle = new Bundle();
            bundle.putLong("tripId", trip.getTripId());
            bundle.putCharSequence("tag", tag);
            myIntent.putExtras(bundle);
            context.startActivity(myIntent);
        }
    }
}
