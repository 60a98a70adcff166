/*
 * Loads and shows one tab of the trip detail screen, chosen by the fragment's tag: proposals,
 * requests or carpools. onCreateView reads tripId from the arguments and starts the data helper
 * with this fragment as callback. evaluate fetches the list and builds its adapter, and deliver
 * reports the count to TripDetailActivity and attaches that adapter, so deliver depends on
 * evaluate having run first. The fields adapter and listEmpty carry the result between the two
 * calls. The static trip is handed as is to the proposal and request adapters.
 */
package de.daldazo.mobile.mfa.trips;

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
import de.daldazo.mobile.mfa.model.Carpool;
import de.daldazo.mobile.mfa.model.TripSearch;
import de.daldazo.mobile.mfa.companies.CompanyListAdapter;
import de.daldazo.mobile.mfa.service.CarpoolService;
import de.daldazo.mobile.mfa.service.RequestRepository;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.SearchMatchRepository;
import de.daldazo.mobile.mfa.service.SessionTimeoutException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Ein Fragment das abhängig vom TAG die Tabs mit Inhalt bestückt
 */
public class TripListFragment extends DataFragment implements ResultCallback{
    static final String TAG = TripListFragment.class.getSimpleName();
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    /**
     * Static and shared by every instance; whatever search was assigned last goes to new adapters.
     */
    public static TripSearch trip;
    private boolean listEmpty = false;
    private TextView noItemText;
    private TextView messageText;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Zero until the arguments supply it; it is set only in onCreateView.
     */
    private long tripId;
    /**
     * Set when a load starts, so the first onResume shows the refresh spinner once.
     */
    private boolean refreshOnResume = false;

    @Override
    public Boolean evaluate(Object in) throws JSONException, SessionTimeoutException {
        Log.d(TAG, "daoCallback");
        // Reset first, so an unknown tag leaves no adapter and deliver attaches null.
        adapter = null;
        final String tag = getTag();
        switch (tag) {
            case "proposal": {
                List proposals = SearchMatchRepository.getInstance().getMatches(tripId);
                // A missing list becomes an empty one, so the no-items text shows instead of a
                // failure.
                if (proposals == null) proposals=new ArrayList();
                listEmpty = proposals.isEmpty();
                adapter = new ProposalAdapter(proposals, R.layout.proposal, trip);
                break;
            }
            case "request": {
                List requests = RequestRepository.getInstance().getTripSearchRequests(tripId);
                if (requests == null) requests=new ArrayList();
                listEmpty = requests.isEmpty();
                // The raw list must hold Carpool entries; each loads its requester here, during
                // evaluate, before the adapter reads it.
                for (Carpool entry:(List<Carpool>)requests) {
                    entry.loadRequester();
                }
                adapter = new CompanyListAdapter(requests, R.layout.request, trip);
                break;
            }
            case "company": {
                List carpools = CarpoolService.getInstance().searchCarpools(tripId);
                if (carpools == null) carpools=new ArrayList();
                listEmpty = carpools.isEmpty();
                // This carpool adapter is a different class from the request tab's
                // CompanyListAdapter, and it gets the tag instead of the trip.
                adapter = new de.daldazo.mobile.mfa.company.CompanyListAdapter(carpools, R.layout.proposal, tag);
                break;
            }
        }
        return true;
    }

    @Override
    public void deliver(Boolean result, Object input) {
        Log.d(TAG, "guiCallback");
        if (adapter != null){
            if (getActivity() != null) {
                // The adapter's class tells which tab count to update: 0 for proposals, 1 for
                // requests, 2 for carpools.
                if (adapter instanceof ProposalAdapter) {
                    ((TripDetailActivity) getActivity()).setTabCount(0,adapter.getItemCount());
                } else if (adapter instanceof CompanyListAdapter) {
                    ((TripDetailActivity) getActivity()).setTabCount(1,adapter.getItemCount());
                } else if (adapter instanceof de.daldazo.mobile.mfa.company.CompanyListAdapter) {
                    ((TripDetailActivity) getActivity()).setTabCount(2,adapter.getItemCount());
                }
            }
        }
        // listEmpty keeps its earlier value if evaluate built no adapter.
        noItemText.setVisibility(listEmpty ? View.VISIBLE : View.GONE);
        messageText.setVisibility(listEmpty ? View.GONE : View.VISIBLE);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_layout, container, false);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        initData();

        // Pull-to-refresh is wired up only inside a BaseRefreshActivity, which is also given the
        // layout to control.
        if (swipeRefresh != null && getActivity() instanceof BaseRefreshActivity) {
            swipeRefresh.setOnRefreshListener(new TripsFragmentRefreshListener(this));
            ((BaseRefreshActivity) getActivity()).setRefreshLayout(swipeRefresh);
        }

        noItemText = (TextView) v.findViewById(R.id.no_item);
        messageText = (TextView) v.findViewById(R.id.text);
        final String tag = getTag();
        int noItemRes;
        int messageRes;
        switch (tag) {
            case "proposal": noItemRes=R.string.no_proposal; messageRes=R.string.recommendations; break;
            case "request": messageRes=R.string.requests; noItemRes=R.string.no_request; break;
            case "company": messageRes=R.string.companies; noItemRes=R.string.no_company; break;
            // The dummy tab uses the proposal texts.
            case "dummy" : {noItemRes=R.string.no_proposal; messageRes=R.string.recommendations; break;}
            // An unknown tag logs an error with a stack trace, shows it in the message text and
            // returns before the list is set up, so no load starts.
            default:
                String errorMsg = "ERROR: Unexpected TAG:" + tag;
                Log.e(TAG, errorMsg, new Exception(errorMsg));
                messageText.setText(errorMsg);
                return v;
        }
        messageText.setText(getResources().getString(messageRes));
        noItemText.setText(getResources().getString(noItemRes));

        recyclerView = ((RecyclerView)v.findViewById(R.id.recommends));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        final Bundle arguments = getArguments();
        // Loading starts only with a tripId argument; a dummy tab without one is expected and is
        // not logged.
        if (arguments!=null && arguments.containsKey("tripId")) {
            this.tripId = arguments.getLong("tripId");
            refreshOnResume = true;
            data.execute(this,null);
        } else if (!"dummy".equals(tag)) {
            Log.e(TAG, "Fragment invoked without tripId argument!", new Exception());
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (swipeRefresh!=null && refreshOnResume) {
            refreshOnResume = false;
            // Measured before setRefreshing so the indicator can appear on a layout that has not
            // been laid out yet.
            swipeRefresh.measure(0,0);
            swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels any pending load through the data helper.
        if (data!=null) data.cancel();
    }
}
