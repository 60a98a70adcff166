package de.daldazo.mobile.mfa.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.callback.ResultHandler;
import de.daldazo.mobile.mfa.common.BaseRefreshActivity;
import de.daldazo.mobile.mfa.common.SelectionHighlighter;
import de.daldazo.mobile.mfa.map.DirectionsTask;
import de.daldazo.mobile.mfa.model.RouteSummary;
import de.daldazo.mobile.mfa.model.Trip;
import de.daldazo.mobile.mfa.service.ActiveTripManager;
import de.daldazo.mobile.mfa.service.CarpoolService;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.UserService;
import de.daldazo.mobile.mfa.service.WaypointService;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one company trip: a header bound to the trip plus two tabs, "map" and "request". The
 * trip arrives only through the static pendingCompany field, which must be set before this
 * activity starts.
 */
public class CompanyMapActivity extends BaseRefreshActivity implements ResultCallback, ResultHandler {
    private FragmentTabHost tabHost;
    private List<SelectionHighlighter> tabs;
    private long companyId;
    public static Trip pendingCompany;
    private TeamViewHolder header;
    private Trip company;
    private CompanyMapFragment mapFragment;

    /**
     * Builds the "request" tab and passes the company id as the "companyId" argument that
     * RequestListFragment reads. With count 0 only the plain count shows. Above 0 the plain count
     * is hidden and the red circle shows the number, e.g. count 3 shows "3" in the badge.
     */
    private SelectionHighlighter createRequestTab(int count) {
        final TabHost.TabSpec spec = tabHost.newTabSpec("request");
        final View layout = LayoutInflater.from(this).inflate(R.layout.icon_tab_layout, tabHost.getTabWidget(), false);
        final ImageView icon = (ImageView) layout.findViewById(R.id.tab_icon);
        icon.setImageResource(R.drawable.ic_tab_anfragen_white);

        TextView countTxt = (TextView) layout.findViewById(R.id.count_all);
        countTxt.setText(count + "");
        countTxt.setVisibility(count == 0 ? View.VISIBLE : View.GONE);

        TextView textViewNewRequests = (TextView) layout.findViewById(R.id.count_new);
        if(count > 0)
            textViewNewRequests.setText(count + "");
        else{
            layout.findViewById(R.id.red_circle).setVisibility(View.GONE);
            textViewNewRequests.setVisibility(View.GONE);
        }
        spec.setIndicator(layout);
        Bundle bundle = new Bundle();
        // company must already be assigned; onCreate sets it before any tab is built.
        bundle.putLong("companyId", company.getId());
        tabHost.addTab(spec, RequestListFragment.class, bundle);
        return new SelectionHighlighter("request", icon, countTxt, R.drawable.ic_tab_anfragen_white, R.drawable.ic_tab_anfragen_blue);
    }

    final void notifyTabSelected(String tag) {
        for (SelectionHighlighter tabHighlighter : tabs) {
            tabHighlighter.updateSelection(tag, this);
        }
    }

    private void refreshHeader() {
        header.bind(company);
    }

    private SelectionHighlighter createMapTab() {
        final TabHost.TabSpec spec = tabHost.newTabSpec("map");
        final View layout = LayoutInflater.from(this).inflate(R.layout.icon_tab_map_layout, tabHost.getTabWidget(), false);
        final ImageView icon = (ImageView) layout.findViewById(R.id.tab_icon);
        spec.setIndicator(layout);
        tabHost.addTab(spec, CompanyMapFragment.class, null);
        return new SelectionHighlighter("map", icon, null, R.drawable.ic_tab_map_white, R.drawable.ic_tab_map_blue);
    }

    /**
     * The edit screen reads the trip from its static field, so the field is set before
     * startActivity. This screen passes MODE 2; CompanyRequestActivity passes 1.
     */
    final void openEdit() {
        Intent intent = new Intent(this, CompanyFrequencyActivity.class);
        CompanyFrequencyActivity.pendingCompany = company;
        intent.putExtra("MODE", 2);
        startActivity(intent);
    }

    /**
     * leaveCarpool deletes the user's waypoints; a refused delete or any exception reports
     * false.
     */
    @Override
    public Boolean evaluate(Object arg) {
        Boolean result;
        try {
            result = CarpoolService.getInstance().leaveCarpool(company);
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * Ends the active trip and closes the screen only when leaving succeeded.
     */
    @Override
    public void deliver(Boolean status, Object arg) {
        hideProgressDialog();
        if (!status) {
            return;
        }
        ActiveTripManager.getInstance().finishTrip();

        finish();
    }

    /**
     * Only RouteSummary results are handled; they come from the DirectionsTask started in
     * onResume. findFragmentByTag can return null, e.g. before the map tab's fragment is attached,
     * and then only the pending search is stored.
     */
    @Override
    public void onResult(String tag, Object result) {
        if (result instanceof RouteSummary) {
            final RouteSummary pendingSearch = (RouteSummary) result;
            CarpoolService.setPendingSearch(pendingSearch);
            mapFragment = (CompanyMapFragment) getFragmentManager().findFragmentByTag("map");
            if (mapFragment != null) {
                mapFragment.refreshMap();
                mapFragment.showRoute(this, pendingSearch);
                mapFragment.setHeader(header);
            }
        }
    }

    /**
     * tabIndex is the tab's position in the widget: 0 is map and 1 is request, following the add
     * order in onCreate. Badge rules match createRequestTab, except count_all only gets new text
     * and keeps its visibility.
     */
    public void updateTabCount(int tabIndex, int count) {
        final View tabView = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
        TextView countText = (TextView) tabView.findViewById(R.id.count_all);
        countText.setText(count + "");
        TextView textViewNew = (TextView) tabView.findViewById(R.id.count_new);
        if(count > 0) {
            View circle =  tabView.findViewById(R.id.red_circle);
            textViewNew.setText(count + "");
            circle.setVisibility(View.VISIBLE);
            textViewNew.setVisibility(View.VISIBLE);
        }else{
            tabView.findViewById(R.id.red_circle).setVisibility(View.GONE);
            textViewNew.setVisibility(View.GONE);
        }
    }

    @Override
    public String getHelpSegment() {
        return "#route";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 100 with result 99 is what CompanyRequestActivity returns after sending
            // waypoints. The trip is reloaded from the cache by companyId and written back to
            // pendingCompany, because onResume, which runs after this, copies that field into
            // company.
            case 100:
                switch (resultCode) {
                    case 99:
                        company = CarpoolService.getInstance().getCachedCarpool(companyId);
                        pendingCompany = company;
                        refreshHeader();
                        tabHost.setCurrentTabByTag("map");
                        // Index 1 is the request tab.
                        updateTabCount(1, company.getWaitingCount());
                        break;

                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserService.getInstance().ensureProfile() == null) {
            finish();
        } else {
            final Intent intent = getIntent();
            String currentTag = "map";
            if (intent.hasExtra("tag")) {
                currentTag = intent.getStringExtra("tag");
            }
            setContentView(R.layout.company_map_layout);

            // pendingCompany is the only source of the trip; starting this screen without setting
            // it throws.
            company = pendingCompany;
            if (company == null) {
                throw new RuntimeException("company == null. Should not happen!!");
            }
            companyId = company.getId();
            final View headerView = findViewById(R.id.company_header);
            header = new TeamViewHolder(headerView);
            refreshHeader();
            headerView.setOnClickListener(new MapButtonClickListener(this));
            tabHost = (FragmentTabHost) findViewById(R.id.tabHost);
            // FragmentTabHost needs setup with its content container before any addTab call.
            tabHost.setup(this, getFragmentManager(), android.R.id.tabcontent);
            tabs = new ArrayList<>();
            final int initialCount = company.getWaitingCount();

            // Add order fixes the indexes: map 0, request 1, which updateTabCount callers rely on.
            tabs.add(createMapTab());
            tabs.add(createRequestTab(initialCount));

            // Backgrounds are set after both tabs exist, since only then are their indicator views
            // children of the widget.
            final TabWidget tabWidget = tabHost.getTabWidget();
            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_selector);
            }

            // The initial tab is selected before the change listener is registered, so its
            // highlight is applied by notifyTabSelected directly rather than through the listener.
            tabHost.setCurrentTabByTag(currentTag);
            notifyTabSelected(currentTag);
            tabHost.setOnTabChangedListener(new MapTabChangeListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_company, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.company_edit:
            case R.id.company_edit2:
                openEdit();
                handled = true;
                break;
            // Leaving runs through dataStore; evaluate and deliver complete it and close the
            // screen.
            case R.id.company_leave:
                showProgressDialog();
                dataStore.execute(this, null);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the static field so that a trip replaced by another screen or by
        // onActivityResult is shown.
        company = pendingCompany;
        if(mapFragment != null)
            mapFragment.refreshMap();
        // Clears the previous search; onResult stores the new one when the route arrives.
        CarpoolService.setPendingSearch(null);
        // If building the waypoints or starting the task throws, no route is loaded and only the
        // header is rebound.
        try {
            DirectionsTask task = new DirectionsTask(this);
            task.setCallback(this);
            task.setStops(WaypointService.buildWaypoints(company));
            task.execute();
        } catch (Exception e) {
            Log.d("", "Company without enough parameters");
        }
        header.bind(company);
    }
}
