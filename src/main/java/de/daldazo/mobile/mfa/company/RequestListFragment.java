package de.daldazo.mobile.mfa.company;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.BaseRefreshActivity;
import de.daldazo.mobile.mfa.common.DataFragment;
import de.daldazo.mobile.mfa.companies.CompanyListAdapter;
import de.daldazo.mobile.mfa.model.Carpool;
import de.daldazo.mobile.mfa.service.RequestRepository;
import de.daldazo.mobile.mfa.service.ResultCallback;

import java.util.List;

/**
 * Request list for one company. It requires the "companyId" argument, and the host is cast to
 * CompanyMapActivity.
 */
public class RequestListFragment extends DataFragment implements ResultCallback {
    static final String TAG = RequestListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView titleView;
    private TextView emptyView;
    private boolean empty = false;
    private Long companyId;
    private boolean refreshPending = false;

    /**
     * A missing or non-positive id, or any exception, returns false so deliver leaves the views as
     * they are. A null data set marks the list empty and keeps the earlier adapter.
     */
    @Override
    public Boolean evaluate(Object arg) {
        Log.d(TAG, "daoCallback");
        try {

            if (companyId != null && companyId > 0) {
                List<Carpool> dataSet = RequestRepository.getInstance().getCarpoolRequests(companyId);
                // Empty when the list is null or has no items.
                empty = !(dataSet != null && !dataSet.isEmpty());
                if (dataSet != null) {
                    for (Carpool requester : dataSet) {
                        // Each request loads its trip search before the adapter receives it.
                        requester.loadRequester();
                    }
                    adapter = new CompanyListAdapter(dataSet, R.layout.request, null);
                }
            }else{
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    @Override
    public void deliver(Boolean status, Object arg) {
        if (status) {
            // Index 1 is the request tab in CompanyMapActivity.
            if (adapter instanceof CompanyListAdapter && getActivity() != null) {
                ((CompanyMapActivity) getActivity()).updateTabCount(1, adapter.getItemCount());
            }
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            titleView.setVisibility(empty ? View.GONE : View.VISIBLE);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_layout, container, false);
        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        initData();
        if(swipeRefresh != null && getActivity() instanceof BaseRefreshActivity){
            swipeRefresh.setOnRefreshListener(new RequestRefreshListener(this));
            ((BaseRefreshActivity)getActivity()).setRefreshLayout(swipeRefresh);
        }

        emptyView = (TextView) rootView.findViewById(R.id.no_item);
        emptyView.setText(getResources().getString(R.string.no_request));
        titleView = (TextView) rootView.findViewById(R.id.text);
        titleView.setText(getResources().getString(R.string.requests));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recommends);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        Bundle args = getArguments();
        if(args != null && args.containsKey("companyId")) {
            companyId = args.getLong("companyId");
        }else {
            companyId = null;
            Log.e(TAG, "Fragment invoked without companyId argument!", new Exception());
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(companyId != null){
            data.execute(this, null);
            refreshPending = true;
        }
        // The spinner starts only when a load was requested. measure(0, 0) gives the layout a size
        // so the indicator can show before the first layout pass.
        if(swipeRefresh != null && refreshPending) {
            refreshPending = false;
            swipeRefresh.measure(0, 0);
            swipeRefresh.setRefreshing(true);
        }
        if(companyId != null){
            data.execute(this, null);
        }
    }

    /**
     * Cancels any pending load when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(data != null) data.cancel();
    }

}
