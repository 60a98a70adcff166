/*
 * Reads, saves and deletes a user's cars over REST through the inherited get, put, post and delete
 * calls, sharing one lazily made instance. loadCars maps each element of the response's root.data
 * array through parseCar. saveCar and deleteCar change the server and then refresh the user
 * profile. A SessionTimeoutException is always rethrown unchanged; other failures are logged, and
 * in save and delete also wrapped in a RuntimeException.
 */
package de.daldazo.mobile.mfa.service;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import de.daldazo.mobile.mfa.model.Car;

/**
 * REST calls for the cars of a user.
 */
public class CarService extends MfaClient {
	// Debug Tag
	static final String tag = CarService.class.getSimpleName();
	private static CarService instance = null;

	private CarService() {
	}

	/**
	 * Synchronized so that two threads calling at once still create only one instance.
	 */
	public synchronized static CarService getInstance() {
		if (instance == null) {
			instance = new CarService();
		}
		return instance;
	}

	/** Load all car of a given user using REST */
	public ArrayList loadCars(long userId) throws SessionTimeoutException {
		ArrayList cars = new ArrayList();
		try {			
			Log.i(tag, "Reading cars from server");			
			ApiResponse response = get(String.format("user/%d/car", userId));
			// A failed response or missing root or data leaves the list empty rather than
			// throwing.
			if (response.isSuccess() && response.body != null) {
				JSONObject jRoot = response.body.optJSONObject("root");
				if (jRoot != null) {
					JSONArray jData = jRoot.optJSONArray("data");
					if (jData != null) {
						for (int index = 0; index < jData.length(); index++) {
							// If parsing throws partway, the catch below logs it and the cars
							// added so far are still returned.
							Car car = parseCar(jData.optJSONObject(index));
							cars.add(car);
						}
					}
				}
			}

		} catch (SessionTimeoutException e) {
			throw e;
		} catch (Exception e) {
			Log.e(tag, "getCarsForUser: json parse failed", e);
		}
		return cars;
	}

	/**
	 * Save car using REST
	 * 
	 * @throws SessionTimeoutException
	 */
	public void saveCar(Car car) throws SessionTimeoutException {

		try {
			// validation
			if (!UserService.getUserId().equals(car.getUserId())) {
				throw new IllegalArgumentException(
						"You can save car only for current user!");
			}

			// A car with an id is updated with PUT to car/{id}; one without is created with POST
			// to car.
			boolean alreadySaved = car.getId() != null;
			JSONObject json = new JSONObject();
			// org.json drops a key put with null, so a new car is posted without an id field.
			json.put("id", alreadySaved ? car.getId() : null);
			json.put("userId", car.getUserId());
			json.put("description", car.getDescription());
			json.put("freeSeats", car.getFreeSeats());
			json.put("isDefault", car.isDefault());

			// build JSON
			JSONObject root = new JSONObject();
			root.put("root", json);

			if (alreadySaved) {
				Log.i(tag, "Updating car from server");
				put("car/" + car.getId(), root);
			} else {
				Log.i(tag, "Adding car from server");
				post("car", root);
			}

			// refresh the profile
			UserService.getInstance().refreshProfile();
		} catch (SessionTimeoutException e) {
			throw e;
		} catch (Exception e) {
			// Validation, JSON and server errors are logged and passed on; the profile is then not
			// refreshed.
			e.printStackTrace();
			Log.d(tag, "saveTripForUser: create JSON object fails");
			throw new RuntimeException(e);
		}
	}

	/**
	 * Missing fields fall back to 0, an empty string or false, so a car without an id gets id 0.
	 */
	public Car parseCar(JSONObject json) {
		Car car = new Car();
		car.setId(json.optLong("id"));
		car.setUserId(json.optLong("userId"));
		car.setDescription(json.optString("description"));
		car.setFreeSeats(json.optInt("freeSeats"));
		car.setDefault(json.optBoolean("isDefault"));
		return car;
	}

	/**
	 * Delete car using REST
	 * 
	 * @throws SessionTimeoutException
	 */
	public void deleteCar(long carId) throws SessionTimeoutException {

		try {
			Log.i(tag, "Deleting car from server");
			delete("car/" + carId, null);

			// refresh the profile
			UserService.getInstance().refreshProfile();
		} catch (SessionTimeoutException e) {
			throw e;
		} catch (Exception e) {
			Log.d(tag, "saveTripForUser: create JSON object fails");
			throw new RuntimeException(e);
		}
	}

}
