/*
 * Shows one trip's details, with three tabs of TripListFragment lists (proposals, requests and
 * carpools) and menu actions to edit, activate, deactivate or delete the trip. Each onResume hides
 * the layout, sets requestType to GET and runs dataStore with this callback. evaluate then makes
 * the ActiveTripManager call that requestType selects, and deliver reacts to its Boolean: it
 * redraws through showTripDetails, or it finishes after a delete. requestType is the state both
 * halves share to know which action is running, so it must be set before dataStore.execute. The
 * selected tab is kept in selectedTag and mirrored by the SelectionHighlighter list.
 */
package de.daldazo.mobile.mfa.trips;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.BaseRefreshActivity;
import de.daldazo.mobile.mfa.common.SelectionHighlighter;
import de.daldazo.mobile.mfa.model.TripSearch;
import de.daldazo.mobile.mfa.service.ActiveTripManager;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.SessionTimeoutException;
import de.daldazo.mobile.mfa.service.UserService;

import java.util.ArrayList;
import java.util.List;

public class TripDetailActivity extends BaseRefreshActivity implements ResultCallback {
    /**
     * Static, so a detail screen opened without a tripId extra shows the trip last opened with
     * one.
     */
    private static long lastTripId = 123;
    private long tripId = lastTripId;
    private FragmentTabHost tabHost;
    /**
     * Holds one SelectionHighlighter per tab; each showTripDetails builds a new list.
     */
    private List tabs;
    // proposal, request, company
    private String selectedTag;
    /**
     * Null until a GET finds the trip; onResume resets it, and onPrepareOptionsMenu hides both
     * activation items while it is null.
     */
    TripSearch trip = null;
    /**
     * Tells evaluate and deliver which action the current dataStore run belongs to.
     */
    TripAction requestType;

    /**
     * Builds the tab indicator and adds a TripListFragment tab with arguments b. The returned
     * highlighter keeps both the selected and the unselected icon so it can swap them.
     */
    private SelectionHighlighter createTab(String tag, int selectedIcon, int unselectedIcon, int count, Bundle b, boolean hideIfEmpty) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        LayoutInflater inflater = LayoutInflater.from(this);
        View tabIndicator = inflater.inflate(R.layout.icon_tab_layout, tabHost.getTabWidget(), false);
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.tab_icon);
        icon.setImageResource(selectedIcon);
        TextView countAll = (TextView) tabIndicator.findViewById(R.id.count_all);
        countAll.setText(count + "");
        // count_all is hidden only on a tab without hideIfEmpty whose count is non-zero, where the
        // red badge shows instead: request tab with 3 shows badge 3, with 0 shows a plain 0, and
        // the company tab always shows its plain count. A negative count hides both.
        int countAllVisibility = !hideIfEmpty && count != 0 ? View.GONE : View.VISIBLE;
        countAll.setVisibility(countAllVisibility);

        TextView countNew = (TextView) tabIndicator.findViewById(R.id.count_new);
        if (!hideIfEmpty && count > 0) {
            countNew.setText(count + "");
        } else {
            View redCircle = tabIndicator.findViewById(R.id.red_circle);
            redCircle.setVisibility(View.GONE);
            countNew.setVisibility(View.GONE);
        }
        tabSpec.setIndicator(tabIndicator);

        tabHost.addTab(tabSpec, TripListFragment.class, b);

        return new SelectionHighlighter(tag, icon, countAll, selectedIcon, unselectedIcon);
    }

    /**
     * Every highlighter receives the new tag; showTripDetails also calls this once for the initial
     * tab.
     */
    final void onTabChanged(String tag) {
        for (Object tab : tabs) {
            SelectionHighlighter sh = (SelectionHighlighter) tab;
            sh.updateSelection(tag, this);
        }
    }

    private void showTripDetails() {
        if (trip == null) {
            // When the trip is not found, root_layout stays invisible from onResume and only the
            // toast appears.
            Toast.makeText(getApplicationContext(), "Trip with id=" + tripId + " was not found!", Toast.LENGTH_SHORT).show();
        } else {
            findViewById(R.id.root_layout).setVisibility(View.VISIBLE);
            String note = trip.getName();
            // A null or empty name falls back to the trip_no_name title.
            if (note != null && note.length() > 0) {
                setActionBarTitle(note);
            } else {
                setActionBarTitleRes(R.string.trip_no_name);
            }
            View detailView = findViewById(R.id.trip_detail_root);
            TripDetailViewHolder holder = new TripDetailViewHolder(detailView, this, null);
            holder.bind(trip, true, false);
            detailView.setOnClickListener(new DetailButtonListener(this));

            Bundle b = new Bundle();
            b.putLong("tripId", tripId);
            // TripListFragment gets the trip through a static field; the bundle carries only the
            // id, and all three tabs share the same bundle.
            TripListFragment.trip = trip;
            int countResponse = trip.getMatchCount();
            int countAccepted = trip.getCarpoolRequestCount();

            // Removes the placeholder tab from onCreate, or the tabs of an earlier resume, so the
            // three new tabs take indices 0 to 2.
            tabHost.clearAllTabs();
            tabs = new ArrayList();

            tabs.add(createTab("proposal", R.drawable.ic_tab_vorschlaege_white, R.drawable.ic_tab_vorschlaege_blue, countResponse, b, false));
            tabs.add(createTab("request", R.drawable.ic_tab_anfragen_white, R.drawable.ic_tab_anfragen_blue, countAccepted, b, false));
            tabs.add(createTab("company", R.drawable.ic_tab_fahrgemeinschaften_white, R.drawable.ic_tab_fahrgemeinschaften_blue, trip.getCarpoolCount(), b, true));

            // An inactive trip disables the proposal and request tabs and sets their counts to
            // zero; the company tab stays usable.
            if (!trip.isActive()) {
                tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
                tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
                setTabCount(0, 0);
                setTabCount(1, 0);
            } else {
                // Applies the counts again through setTabCount's badge rules, the same values
                // createTab was given.
                setTabCount(0, trip.getMatchCount());
                setTabCount(1, trip.getCarpoolRequestCount());
            }

            TextView startArrival = (TextView) findViewById(R.id.start_arrival);
            TextView finishDeparture = (TextView) findViewById(R.id.finish_departure);
            ImageView finishDepartureIcon = (ImageView) findViewById(R.id.finish_departure_icon);
            ImageView startArrivalIcon = (ImageView) findViewById(R.id.start_arrival_icon);
            ImageView returnTripIcon = (ImageView) findViewById(R.id.return_trip_icon);
            ImageView onewayTripIcon = (ImageView) findViewById(R.id.oneway_trip_icon);
            if (trip.hasReturnJourney()) {
                returnTripIcon.setVisibility(View.VISIBLE);
                onewayTripIcon.setVisibility(View.GONE);
                finishDepartureIcon.setVisibility(View.VISIBLE);
                finishDeparture.setVisibility(View.VISIBLE);
                startArrival.setVisibility(View.VISIBLE);
                startArrivalIcon.setVisibility(View.VISIBLE);
            } else {
                returnTripIcon.setVisibility(View.GONE);
                onewayTripIcon.setVisibility(View.VISIBLE);
                finishDepartureIcon.setVisibility(View.GONE);
                finishDeparture.setVisibility(View.GONE);
                startArrival.setVisibility(View.GONE);
                startArrivalIcon.setVisibility(View.GONE);
            }
            // Each tab view gets tab_selector as its background once all three tabs exist.
            TabWidget tabWidget = tabHost.getTabWidget();
            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_selector);
            }
            // Since proposal and request are disabled for an inactive trip, the selection is
            // forced to company.
            if (!trip.isActive()) {
                if (!selectedTag.equals("company")) {
                    selectedTag = "company";
                }
            }
            // The explicit onTabChanged call makes the highlighters match the initial tab; on
            // first display no change listener is attached yet.
            tabHost.setCurrentTabByTag(selectedTag);
            onTabChanged(selectedTag);
            tabHost.setOnTabChangedListener(new TabChangeListener(this));
            hideProgressDialog();
        }
    }

    /**
     * Returning from the editor runs onResume, which reloads the trip from the manager.
     */
    final void openEditTrip() {
        Intent intent = new Intent(this, NewTripActivity.class);
        intent.putExtra("tripId", tripId);
        startActivity(intent);
    }

    /**
     * input is the TripSearch for ACTIVATE, DEACTIVATE and DELETE and is ignored for GET. A session
     * timeout is passed on; any other exception, including a null requestType, yields false.
     * ACTIVATE and DEACTIVATE return saveTrip's result, DELETE deleteTrip's. An input that is not
     * a TripSearch does nothing and yields true.
     */
    @Override
    public Boolean evaluate(Object input) throws SessionTimeoutException {
        try {
            // GET returns true even when the trip is missing; showTripDetails then handles the
            // null trip.
            switch (requestType) {
            case GET:
                trip = ActiveTripManager.getInstance().getTrip(tripId);
                break;
            case DEACTIVATE:
            case ACTIVATE:
                if (input instanceof TripSearch) {
                    // Saves, refreshes the manager, then re-reads the trip so the screen shows the
                    // stored state, also after a failed save.
                    boolean saved = ActiveTripManager.getInstance().saveTrip((TripSearch) input);
                    ActiveTripManager.getInstance().loadTrips(true);
                    trip = ActiveTripManager.getInstance().getTrip(tripId);
                    return saved;
                }
                break;
            case DELETE:
                if (input instanceof TripSearch) {
                    // DELETE neither reloads nor clears trip; on success deliver finishes the
                    // activity.
                    return ActiveTripManager.getInstance().deleteTrip((TripSearch) input);
                }
                break;
            }
        } catch (SessionTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void deliver(Boolean result, Object input) {
        // The progress dialog is hidden for every outcome; a false result otherwise leaves the
        // screen unchanged, e.g. a failed activate keeps the old details.
        hideProgressDialog();
        switch (requestType) {
        case GET:
            if (result)
                showTripDetails();
            break;
        case DEACTIVATE:
        case ACTIVATE:
            if (result)
                showTripDetails();
            break;
        case DELETE:
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result)
                finish();
            break;
        }
    }

    /**
     * index is the tab index (0 proposal, 1 request, 2 company). Does nothing before tabHost
     * exists. count <= 0 hides the red badge.
     */
    public void setTabCount(int index, int count) {
        if (tabHost != null) {
            TabWidget tabWidget = tabHost.getTabWidget();
            View tabView = tabWidget.getChildTabViewAt(index);
            TextView countAll = (TextView) tabView.findViewById(R.id.count_all);
            countAll.setText("" + count);
            // the company tab (index 2) always shows its total count
            countAll.setVisibility((index != 2 && count != 0) ? View.GONE : View.VISIBLE);
            TextView countNew = (TextView) tabView.findViewById(R.id.count_new);

            // The badge shows only on tabs 0 and 1 with a positive count, e.g. setTabCount(1, 2)
            // hides count_all and shows the badge with 2.
            if ((index == 2) || count <= 0) {
                View redCircle = tabView.findViewById(R.id.red_circle);
                redCircle.setVisibility(View.GONE);
                countNew.setVisibility(View.GONE);
            } else {
                View redCircle = tabView.findViewById(R.id.red_circle);
                countNew.setText(count + "");
                redCircle.setVisibility(View.VISIBLE);
                countNew.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getHelpSegment() {
        return "#fahrtmanagen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a profile the activity finishes at once, and none of the views below are set up.
        if (UserService.getInstance().ensureProfile() == null) {
            finish();
            Log.d("tag", "finishing trip detail");
            return;
        }
        Intent intent = getIntent();
        if (intent.hasExtra("tripId")) {
            // The default of 1 is never used because hasExtra was checked; the id is stored in
            // lastTripId for later launches that lack the extra.
            tripId = intent.getLongExtra("tripId", 1);
            lastTripId = tripId;
        }
        if (intent.hasExtra("tag")) {
            selectedTag = intent.getStringExtra("tag");
        } else {
            // Defaults to the proposal tab; showTripDetails switches to company for an inactive
            // trip.
            selectedTag = "proposal";
        }

        setContentView(R.layout.activity_trip_detail);
        tabHost = (FragmentTabHost) findViewById(R.id.tabHost);
        // The FragmentTabHost uses the platform FragmentManager and android.R.id.tabcontent as the
        // container for tab fragments.
        tabHost.setup(this, getFragmentManager(), android.R.id.tabcontent);

        // A single placeholder tab exists until the trip loads; showTripDetails removes it with
        // clearAllTabs.
        TabHost.TabSpec placeholder = tabHost.newTabSpec("dummy").setIndicator("First");
        tabHost.addTab(placeholder, TripListFragment.class, null);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_delete_trip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int itemId = item.getItemId();
        // The three trip-changing items only open a confirmation dialog; the positive button gets
        // a listener for the chosen action, and cancel does nothing.
        if (itemId == R.id.action_delete_trip || itemId == R.id.activate_trip || itemId == R.id.deactivate_trip) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            if (itemId == R.id.action_delete_trip) {
                alert.setTitle(R.string.main_menu_delete_trip);
                alert.setMessage(getResources().getString(R.string.really_delete_trip));
                alert.setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this));
            } else if (itemId == R.id.activate_trip) {
                alert.setTitle(R.string.main_menu_activate_trip);
                alert.setMessage(getResources().getString(R.string.really_activate_trip));
                alert.setPositiveButton(android.R.string.yes, new ActivateConfirmListener(this));
            } else if (itemId == R.id.deactivate_trip) {
                alert.setTitle(R.string.main_menu_deactivate_trip);
                alert.setMessage(getResources().getString(R.string.really_deactivate_trip));
                alert.setPositiveButton(android.R.string.yes, new DeactivateConfirmListener(this));
            }
            alert.setNegativeButton(android.R.string.cancel, null);
            alert.setIcon(android.R.drawable.ic_menu_help);
            alert.show();
        } else {
            // The edit items open the editor and still fall through to super, whose return value
            // is used.
            if (itemId == R.id.edit_trip || itemId == R.id.edit_trip2) {
                openEditTrip();
            }
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only one of activate and deactivate is offered, matching isActive; edit and delete are
        // left as inflated.
        if (trip != null) {
            if (trip.isActive()) {
                menu.findItem(R.id.activate_trip).setVisible(false);
                menu.findItem(R.id.deactivate_trip).setVisible(true);
            } else {
                menu.findItem(R.id.activate_trip).setVisible(true);
                menu.findItem(R.id.deactivate_trip).setVisible(false);
            }
        } else {
            menu.findItem(R.id.activate_trip).setVisible(false);
            menu.findItem(R.id.deactivate_trip).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("tag", "resuming trip detail");
        // The layout stays invisible until showTripDetails succeeds, and trip is reset so that a
        // failed GET leaves it null.
        findViewById(R.id.root_layout).setVisibility(View.INVISIBLE);
        showProgressDialog();
        requestType = TripAction.GET;
        trip = null;
        // requestType is GET before execute, so evaluate and deliver take the reload branch.
        dataStore.execute(this, null);
    }

}
