/*
 * Shows the current user's carpools in a RecyclerView. onCreate builds the list, its adapter and
 * the empty-state text, and each onResume starts a reload through dataStore. evaluate fetches the
 * carpools into the companies field, and deliver copies that field into the list handed to the
 * adapter. The two callbacks therefore share state only through companies and adapterItems.
 */
package de.daldazo.mobile.mfa.company;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.DrawerActivity;
import de.daldazo.mobile.mfa.service.CarpoolService;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's carpools. dataStore.execute runs evaluate to load the list, then deliver to
 * show it.
 */
public class CompanyActivity extends DrawerActivity implements ResultCallback {
    static final String TAG = CompanyActivity.class.getSimpleName();
    private List adapterItems;
    private CompanyListAdapter adapter;
    /**
     * Written by evaluate and read by deliver. It stays null until the first successful load and
     * keeps its earlier value when a load throws.
     */
    private List companies;
    private TextView noCompanyView;

    @Override
    public Boolean evaluate(Object data) {
        Log.d(TAG, "daoCallback");
        try {
            companies = CarpoolService.getInstance().loadUserCarpools(UserService.getUserId());
        } catch (Exception e) {
            Log.e(TAG, "DAO fails for CompanyActivity", e);
            // The failed load leaves companies as it was, so deliver gets the failure flag with
            // stale data.
            return false;
        }
        return true;
    }

    @Override
    public void deliver(Boolean success, Object output) {
        Log.d(TAG, "guiCallback");
        try {
            // The list is cleared whatever the outcome, so a failed load shows an empty list. The
            // no-company text keeps its last visibility because only the success branch updates
            // it.
            adapterItems.clear();
            if (success) {
                if (companies != null)
                    adapterItems.addAll(companies);
                // Example: a null or empty result shows the no-company text, and a single carpool
                // hides it.
                noCompanyView.setVisibility(companies == null || companies.isEmpty() ? View.VISIBLE : View.GONE);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "Can't init gui for CompanyActivity", e);
        }
    }

    @Override
    public String getHelpSegment() {
        return "#fahrgemeinschaften";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitleRes(R.string.companies);
        setContentView(R.layout.company_layout);
        setRefreshListener(new CompanyRefreshListener(this));

        noCompanyView = (TextView)findViewById(R.id.no_company);
        noCompanyView.setText(getResources().getString(R.string.no_company));

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.company);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // adapterItems must exist before the adapter is built and before any deliver call, since
        // deliver clears it directly.
        this.adapterItems = new ArrayList();
        this.adapter = new CompanyListAdapter(adapterItems, R.layout.proposal, "company");
        recyclerView.setAdapter(adapter);

        loadOverview(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the list is reloaded
        // whenever the screen comes back to the foreground.
        dataStore.execute(this, null);
    }

    @Override
    protected String getCurrentSection() {
        return "companies";
    }
}
