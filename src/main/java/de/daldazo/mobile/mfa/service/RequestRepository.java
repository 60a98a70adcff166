/*
 * Reads carpool request messages from the server for either a trip search or a carpool, turning
 * each into a Carpool, and declines a request by writing it back with status DECLINED. Both
 * readers GET an aggregate path, pass the body to parseMessages, and parseMessage builds each
 * request from its embedded trip search through ActiveTripManager.jsonToTrip. declineRequest wraps
 * its fields under "root" and postMessage PUTs them to "message/<id>". getTripSearchRequests
 * swallows failures and returns null, while getCarpoolRequests lets JSONException and
 * SessionTimeoutException reach the caller.
 */
package de.daldazo.mobile.mfa.service;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.daldazo.mobile.mfa.model.Carpool;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.model.Ride;
import de.daldazo.mobile.mfa.model.TripSearch;

public class RequestRepository extends MfaClient {
	private final static String TAG = RequestRepository.class.getSimpleName();
	private static RequestRepository instance = null;

	private RequestRepository() {
	}

	/**
	 * Uses PUT despite the name; returns true only for a successful response, and any exception
	 * yields false.
	 */
	static boolean postMessage(JSONObject body, long messageId) {
		boolean result = false;
		try {
			ApiResponse response = put(String.format("message/%d", messageId),
					body);
			result = response.isSuccess();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns an empty list when the body has no data array; an element that is not an object
	 * throws JSONException to the caller.
	 */
	static List parseMessages(JSONObject body) throws JSONException {
		List result = new ArrayList();
		JSONArray data = getDataArray(body);
		if (data != null && data.length() > 0) {
			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = data.getJSONObject(i);
				Carpool request = parseMessage(obj);
				result.add(request);
			}
		}
		return result;
	}

	/**
	 * The request's start, end and return times, schedule, origin and destination are filled from
	 * the requester's trip search.
	 */
	static Carpool parseMessage(JSONObject o) {
		Carpool request = new Carpool();
		request.setId(o.optLong("id"));
		request.setMessage(o.optString("message"));
		JSONObject tripSearchJson = o.optJSONObject("tripSearch");
		if (tripSearchJson != null) {
			// create a temporary outbound leg
			TripSearch outbound = ActiveTripManager.jsonToTrip(tripSearchJson);
			request.setOutboundLeg(outbound);
			Person owner = outbound.getOwner();
			if (owner != null) {
				// Called only for its effect; the returned photo is not used.
				owner.getPhoto();
				request.setRequester(owner);
				request.setRequesterId(owner.getPersonId().longValue());
			}
			request.setEndTime(outbound.getEndTime());
			request.setStartTime(outbound.getStartTime());
			// Origin and destination wrap the trip search's locations, each paired with the owner,
			// who may be null.
			request.setDestination(new Ride(outbound.getDestination(), owner));
			request.setSchedule(TripSearch.describeSchedule(outbound.getFrequency(),
					outbound.getDays()));
			request.setReturnEndTime(outbound.getReturnEndTime());
			request.setReturnStartTime(outbound.getReturnStartTime());
			request.setOrigin(new Ride(outbound.getOrigin(), owner));
		}
		return request;
	}

	public synchronized static RequestRepository getInstance() {
		if (instance == null)
			instance = new RequestRepository();
		return instance;
	}

	/**
	 * Returns null if the request fails or anything throws. tripSearchId and carpoolId are set
	 * here, and declineRequest sends them back.
	 */
	public List getTripSearchRequests(long tripSearchId) {
		List requests = null;
		try {
			Log.i(TAG, "Reading Requests from server");

			JSONObject root = null;
			ApiResponse response = get(String.format(
					"aggr/tripsearch/%d/message", tripSearchId));
			if (response.isSuccess())
				root = response.body;
			if (root != null) {
				requests = RequestRepository.parseMessages(root);

				// carpoolId=receiver of trip search
				for (Carpool r : (List<Carpool>) requests) {
					r.setTripSearchId(tripSearchId);
					r.setCarpoolId(ActiveTripManager.getInstance().getCarpoolId());
					// The receiving leg is the user's own trip search.
					r.setReturnLeg(ActiveTripManager.getInstance().findTrip(tripSearchId));
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "Can't parse Requests for tripSearchId:" + tripSearchId,
					e);
		}
		return requests;
	}

	/**
	 * Returns true only when the PUT succeeds; a request without an outbound leg throws while the
	 * body is built, and that is swallowed into false.
	 */
	public boolean declineRequest(Carpool request, String requestType) {
		boolean declined = false;
		JSONObject body = new JSONObject();
		try 
		{
			body.put("id",request.getId());
			body.put("text",request.getMessage());
			body.put("tripSearchId", request.getTripSearchId());
			body.put("carpoolId", request.getCarpoolId());
			// The requester's own trip search id, taken from the outbound leg that parseMessage
			// set.
			body.put("fromTripSearchId", request.getOutboundLeg().getTripId());
			body.put("requestMessageType",requestType);
			body.put("status","DECLINED");

			JSONObject o = new JSONObject();
			o.put("root",body);
			declined = postMessage(o, request.getId());
		} catch (Exception ex) {

		}
		return declined;
	}

	/**
	 * Unlike getTripSearchRequests, this method lets JSONException propagate and returns null on
	 * an unsuccessful response. Only carpoolId is set.
	 */
	public List getCarpoolRequests(long carpoolId) throws JSONException, SessionTimeoutException {
		List requests = null;
		Log.i(TAG, "Reading Requests from server");

		JSONObject root = null;
		ApiResponse response = get(String.format(
				"aggr/carpool/%d/message", carpoolId));
		if (response.isSuccess())
			root = response.body;
		if (root != null) {
			requests = RequestRepository.parseMessages(root);
			// Requester photos are fetched here as in getTripSearchRequests, for each request that
			// has a requester.
			for (Carpool r : (List<Carpool>) requests) {
				r.setCarpoolId(carpoolId);
				if (r.getRequester() != null) {
					r.getRequester().getPhoto();
				}
			}
		}
		return requests;
	}
}
