/*
 * Reads the matches for a trip search from the server; each match is either a carpool or another
 * user's trip search, with start and end distances in meters. getMatches GETs
 * "aggr/tripsearch/<id>/match", parseMatches turns each data element through parseMatch, and
 * entries it returns as null are dropped. For each remaining trip-search match, getMatches then
 * calls getPhoto on the owner. JSONException and SessionTimeoutException reach the caller.
 */
package de.daldazo.mobile.mfa.service;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.daldazo.mobile.mfa.model.RideItem;
import de.daldazo.mobile.mfa.model.RideType;
import de.daldazo.mobile.mfa.model.Trip;

public class SearchMatchRepository extends MfaClient {
	private final static String TAG = SearchMatchRepository.class
			.getSimpleName();
	/**
	 * The %d receives the trip search id, for example "aggr/tripsearch/7/match".
	 */
	private final static String MATCH_PATH_FORMAT = "aggr/tripsearch/%d/match";
	private static SearchMatchRepository instance = null;

	private SearchMatchRepository() {
	}

	static List parseMatches(JSONObject body) throws JSONException {
		List matches = new ArrayList();
		JSONArray data = getDataArray(body);
		if (data != null && data.length() > 0) {
			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = data.getJSONObject(i);
				RideItem match = parseMatch(obj);
				if (match != null)
					matches.add(match);
			}
		}
		return matches;
	}

	/**
	 * On a parse error, or a trip search without owner, null is returned and parseMatches skips it.
	 * Any matchType other than "CARPOOL" is treated as TRIP_SEARCH. The start and end distances
	 * are in meters.
	 */
	static RideItem parseMatch(JSONObject o) {
		RideItem item = null;

		try {
			item = new RideItem();
			item.setId(o.getLong("id"));
			// getString and the other get calls throw on a missing key, which drops the whole
			// entry through the catch below.
			String typeString = o.getString("matchType");
			RideType type = typeString.equals("CARPOOL") ? RideType.CARPOOL
					: RideType.TRIP_SEARCH;
			item.setType(type);
			item.setStartDistance(o.getInt("meterDistanceStart"));
			item.setEndDistance(o.getInt("meterDistanceEnd"));
			if (type.equals(RideType.CARPOOL)) {
				Trip trip = CarpoolService.parseCarpool(o
						.getJSONObject("carpool"));
				// Called only for its effect; the returned image is not used.
				trip.getFullImage();
				item.setTrip(trip);
			} else {
				item.setTripLeg(ActiveTripManager.jsonToTrip(o
						.getJSONObject("tripsearch")));
				if (item.getTripLeg() == null || item.getTripLeg().getOwner() == null)
					item = null;
			}
		} catch (Exception ex) {
			Log.d(TAG, "getSearchMatches: json parse failed");
			ex.printStackTrace();
			item = null;
		}
		return item;
	}

	public synchronized static SearchMatchRepository getInstance() {
		if (instance == null)
			instance = new SearchMatchRepository();
		return instance;
	}

	public List getMatches(long tripSearchId) throws JSONException, SessionTimeoutException {
		List matches = null;
		Log.i(TAG, "Reading Requests from server");

		JSONObject root = null;
		ApiResponse response = get(String.format(
				MATCH_PATH_FORMAT, tripSearchId));
		if (response.isSuccess())
			root = response.body;
		if (root != null) {
			matches = SearchMatchRepository.parseMatches(root);

			if (matches != null) {
				for (RideItem item : (List<RideItem>) matches) {
					// parseMatch already dropped trip-search items without a leg or owner, so both
					// are present in this chain.
					if (item.getType() == RideType.TRIP_SEARCH)
						item.getTripLeg().getOwner().getPhoto();
				}
			}
		}
		return matches;
	}

}
