/*
 * Singleton client for the signed-in user's profile. It downloads and parses profiles, serializes
 * and uploads changes, logs in, and keeps login details in shared preferences. The own profile is
 * cached in profile and its id in the static userId. ensureProfile and loadProfile fill both,
 * while fetchProfile and downloadProfile return fresh objects without caching. restoreSession
 * reads back what saveLogin stored, under the same preference keys.
 */
package de.daldazo.mobile.mfa.service;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.shared.profile.data.model.types.Gender;
import com.shared.profile.data.model.types.NotificationFrequency;
import com.server.client.model.image.CachedImage;

import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.common.Brand;
import de.daldazo.mobile.mfa.model.Car;
import de.daldazo.mobile.mfa.model.CarpoolMessage;
import de.daldazo.mobile.mfa.model.DriverRole;
import de.daldazo.mobile.mfa.model.MessageType;
import de.daldazo.mobile.mfa.model.Person;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import userdata.model.types.BirthYear;

public class UserService extends MfaClient {

    /**
     * Serves as the log tag and also as the lock in ensureProfile. It takes ActiveTripManager's
     * simple name, so log lines carry that name.
     */
    private final static String TAG = ActiveTripManager.class.getSimpleName();
    private static UserService instance = null;
    /**
     * Set only when the own profile is fetched by loadProfile or ensureProfile. getUserId triggers
     * that fetch and returns null if it fails.
     */
    private static Long userId;

    /**
     * Cached own profile; downloads for other ids through fetchProfile never replace it.
     */
    private Person profile;


    private UserService() {
        super();
    }

    public static Person parseProfile(JSONObject parentObj) {

        Person profile = null;

        // Logs with a fresh Exception so the stack trace shows the caller, and returns null.
        if (parentObj == null) {
            Log.e(TAG, "parse(null)", new Exception());
        } else {

            profile = new Person();

            profile.setPersonId(Long.valueOf(parentObj.optLong("id")));
            profile.setExternalUserId(parentObj.optString("externalUserId"));
            profile.setFirstName(parentObj.optString("firstName"));
            profile.setLastName(parentObj.optString("lastName"));
            profile.setEmail(parentObj.optString("email"));
            profile.setPhone(parentObj.optString("phoneNumber"));

            // A JSON null or empty gender becomes Gender.NONE. Any other string must match a
            // Gender constant name, or valueOf throws IllegalArgumentException, which this method
            // does not catch.
            if (parentObj.isNull("gender")) {
                profile.setGender(Gender.NONE);
            } else {
                String gender = parentObj.optString("gender");
                if (gender == null || gender.length() <= 0) {
                    profile.setGender(Gender.NONE);
                } else {
                    profile.setGender(Gender.valueOf(gender));
                }
            }

            // A JSON null becomes NEVER, but an empty string leaves the frequency unset on the new
            // Person.
            if (parentObj.isNull("notificationFrequency")) {
                profile.setNotificationFrequency(NotificationFrequency.NEVER);
            } else {
                String nf = parentObj.optString("notificationFrequency");
                if (nf != null && nf.length() > 0) {
                    profile.setNotificationFrequency(NotificationFrequency.valueOf(nf));
                }
            }

            if (parentObj.isNull("birthDate")) {
                profile.setBirthDate(null);
            } else {
                profile.setBirthDate(BirthYear.parse(parentObj.optString("birthDate")));
            }

            // A nested image object supplies id and tstamp. Otherwise the flat imageId and
            // imageTstamp keys are read, 0 when absent, and a positive id triggers getPhoto.
            JSONObject photo = parentObj.optJSONObject("image");
            if (photo != null) {
                profile.setImageId(Long.valueOf(photo.optLong("id")));
                profile.setImageTstamp(Long.valueOf(photo.optLong("tstamp")));
            } else {
                profile.setImageId(Long.valueOf(parentObj.optLong("imageId")));
                profile.setImageTstamp(Long.valueOf(parentObj.optLong("imageTstamp")));
                if (profile.getImageId() > 0) {
                    profile.getPhoto();
                }
            }

            // Cars
            JSONArray cars = parentObj.optJSONArray("cars");
            // Each car is parsed by CarService and stamped with this profile's id as owner.
            // Without a cars array, setCars is not called.
            if (cars != null) {
                List carList = new ArrayList(cars.length());
                for (int i = 0; i < cars.length(); i++) {
                    JSONObject carObj = cars.optJSONObject(i);
                    Car car = CarService.getInstance().parseCar(carObj);
                    car.setUserId(profile.getPersonId());
                    carList.add(car);
                }
                profile.setCars(carList);
            }

            // optString returns "" for a missing key, never null, so the role is always set. A
            // missing or unknown value becomes ROLE_PASSENGER.
            String role = parentObj.optString("driverRole");
            profile.getCars();
            if (role != null) {
                profile.setRole(DriverRole.parse(role));
            }

            profile.setAgbAccepted(parentObj.optBoolean("agbAccepted"));
            profile.setAgbAcceptedTstamp(parentObj.optString("agbAcceptedTstamp"));

            profile.setDataPrivacyAccepted(parentObj.optBoolean("dataPrivacyAccepted"));
            profile.setDataPrivacyAcceptedTstamp(parentObj.optString("dataPrivacyAcceptedTstamp"));


        }
        return profile;
    }

    /**
     * Wraps the profile as {"root": {...}}, the envelope sent by updateProfile. A birth date goes
     * out as a [year, month, day] array; without one the key is left out.
     */
    public static JSONObject toJson(Person person) throws JSONException {
        JSONObject profileJson = new JSONObject();
        profileJson.put("id", person.getPersonId());
        profileJson.put("firstName", person.getFirstName());
        profileJson.put("lastName", person.getLastName());
        profileJson.put("email", person.getEmail());
        profileJson.put("phoneNumber", person.getPhone());
        profileJson.put("gender", toStringOrNull(person.getGender()));
        profileJson.put("notificationFrequency", toStringOrNull(person.getNotificationFrequency()));

        // Birth Date
        if (person.getBirthDate() != null) {
            JSONArray birthDate = new JSONArray();
            birthDate.put(person.getBirthDate().getYear());
            birthDate.put(person.getBirthDate().getMonth());
            birthDate.put(person.getBirthDate().getDay());
            profileJson.put("birthDate", birthDate);
        }

        // An image id of 0 means no image. Putting null removes the key in org.json, so imageId is
        // then left out of the body.
        if (person.getImageId() == 0) {
            profileJson.put("imageId", null);
        } else {
            profileJson.put("imageId", person.getImageId());
        }

        profileJson.put("agbAccepted", person.isAgbAccepted());
        profileJson.put("agbAcceptedTstamp", person.getAgbAcceptedTstamp());

        profileJson.put("dataPrivacyAccepted", person.isDataPrivacyAccepted());
        profileJson.put("dataPrivacyAcceptedTstamp", person.getDataPrivacyAcceptedTstamp());

        JSONObject parentObj = new JSONObject();
        parentObj.put("root", profileJson);
        return parentObj;
    }

    /**
     * Replaces the profile's cars with the list CarService loads for its id; a session timeout is
     * passed on.
     */
    private void loadCars(Person profile) throws SessionTimeoutException {
        long profileId = profile.getPersonId();
        List cars = CarService.getInstance().loadCars(profileId);
        profile.setCars(cars);
    }

    /**
     * Stores the username, brand code and server index under the keys restoreSession reads and
     * sets the app-wide username. It then commits synchronously before calling setIvUser.
     */
    private void saveLogin(String username) {

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("USERNAME", username);

        int currentServer = AppReference.getBrandCode();
        editor.putInt("LOGIN_SERVER", currentServer);

        int serverIndex = MfaClient.serverIndex();
        editor.putInt("SERVER_NAME", serverIndex);

        AppReference.setUsername(username);

        editor.commit();

        setIvUser(username);
    }

    /**
     * Creates the single instance on first use; synchronized so that two threads cannot each
     * create one.
     */
    public static synchronized UserService getInstance() {
        if (instance == null) {
            instance = new UserService();
        }
        return instance;
    }

    /**
     * The first call may download the profile through ensureProfile, so it can block on the
     * network.
     */
    public static Long getUserId() {
        if (userId == null) {
            UserService.getInstance().ensureProfile();
        }
        return userId;
    }

    /**
     * An id of 1 is treated like null, which downloadProfile reads as a request for the own
     * profile from "aggr/user". Any other id goes to "user/{id}".
     */
    public Person fetchProfile(Long id) {
        if (id != null && id == 1)
            id = null;
        return downloadProfile(id);
    }

    /**
     * Needs the cached profile, since the drawable is set on it first. A null or 0 imageId uploads
     * a new image, and a positive id returned by the server is stored in the own profile, which is
     * then PUT. With an existing imageId the upload carries that id, and the ImageCache entry for
     * it is removed afterwards.
     */
    public void updateAvatar(Drawable picture, Long imageId) {
        profile.setPhotoDrawable(picture);

        CachedImage encodedImage = ImageCache.getInstance().encodeDrawable(picture);
        if (imageId == null || imageId == 0)
            encodedImage.setId(null);
        else
            encodedImage.setId(imageId);
        encodedImage.setTimestamp(null);
        long newImageId = ImageCache.getInstance().uploadImage(encodedImage);
        if ((imageId == null || imageId == 0) && newImageId > 0) {
            // The server assigned a new image id: store it in the profile
            Person profile = UserService.getInstance().ensureProfile();
            profile.setImageId(newImageId);
            UserService.getInstance().updateProfile(profile);

        } else if (imageId != null) {
            ImageCache.getInstance().removeImage(imageId.longValue());
        }
    }

    /**
     * Any type other than CREATE_CARPOOL, null included, is sent as JOIN_CARPOOL. Errors are logged
     * and passed on to the caller.
     */
    public void sendMessage(CarpoolMessage message) {

        JSONObject root = new JSONObject();
        try {
            JSONObject dto = new JSONObject();

            dto.put("status", "NONE");

            dto.put("text", message.getText());
            dto.put("tripSearchId", message.getTripSearchId());

            dto.put("carpoolId", message.getCarpoolId());
            dto.put("fromTripSearchId", message.getFromTripSearchId());

            String messageType = "JOIN_CARPOOL";
            if (message.getType() == MessageType.CREATE_CARPOOL) {
                messageType = "CREATE_CARPOOL";
            }
            dto.put("requestMessageType", messageType);
            root.put("root", dto);

            post("message", root);
        } catch (Exception e) {
            Log.d(TAG, "sendMessage: create JSON object fails");
            throw new RuntimeException(e);
        }
    }

    /**
     * PUTs the profile to "user/{id}". Failures are logged and passed on.
     */
    public void updateProfile(Person profile) {

        try {

            JSONObject body = toJson(profile);
            String url = "user/" + profile.getPersonId();

            Log.i(TAG, "Updating user profile from server");

            put(url, body);

        } catch (Exception error) {
            Log.e(TAG, "Can't update profile", error);
            throw new RuntimeException(error);
        }
    }

    /**
     * Checks the result code. In case of success save the username for next time.
     */
    public ApiResponse sendRequest(String username, String password) throws SessionTimeoutException, IOException {
        // The app-wide username is set before the login attempt, so it holds the new name even
        // when login fails.
        AppReference.setUsername(username);
        ApiResponse response;
        if (mode != SessionMode.LIVE) {
            // Outside live mode the request counts as successful without contacting the server
            response = new ApiResponse();
            response.statusCode = HttpURLConnection.HTTP_OK;
        } else {
            response = login(username, password);
        }
        // Only status 200 saves the login; every other response is returned to the caller
        // unchanged.
        if (response.statusCode == HttpURLConnection.HTTP_OK)
            saveLogin(username);
        return response;
    }

    /**
     * Unsuccessful responses, bodies without root and any exception, parse errors from unknown
     * enum names included, are logged or skipped and give null. On success, getPhoto and getCars
     * are called on the parsed profile before it is returned.
     */
    protected Person downloadProfile(Long id) {

        Person profile = null;
        try {
            ApiResponse response;

            Log.i(TAG, "Reading user profile from server");
            if (id == null) {
                response = get("aggr/user");
            } else {
                response = get("user/" + id);
            }

            JSONObject result = null;
            if (response.isSuccess()) {
                result = response.body;
            }

            if (result != null) {
                JSONObject rootObj = result.optJSONObject("root");
                profile = parseProfile(rootObj);
                if (profile != null) {
                    profile.getPhoto();
                    profile.getCars();
                }
            }

        } catch (Exception error) {
            Log.e(TAG, "Can't parse UserProfile", error);
        }
        return profile;
    }

    public Person getCachedProfile() {
        return profile;
    }

    /**
     * Always downloads again and replaces the cache. A failed download sets profile to null but
     * leaves userId at its old value.
     */
    public Person loadProfile() {
        profile = fetchProfile(null);
        if (profile != null) {
            userId = profile.getPersonId();
        }
        return profile;
    }

    /**
     * Checks twice: the outer test skips locking once a profile is cached, and the inner test
     * stops a thread that waited on the lock from downloading a second time. A failed download
     * leaves profile null, so the next call retries.
     */
    public Person ensureProfile() {
        if (profile == null) {
            synchronized (TAG) {
                if (profile == null) {
                    profile = fetchProfile(null);
                    if (profile != null) {
                        userId = profile.getPersonId();
                    }
                }
            }
        }
        return profile;
    }

    /**
     * Loads the own profile if needed, then replaces its cars with a fresh list from CarService.
     */
    public void refreshProfile() throws SessionTimeoutException {
        Person profile = ensureProfile();
        loadCars(profile);
    }

    /**
     * Missing keys fall back to an empty username and a fixed default Brand constant. The server
     * changes only when SERVER_NAME was saved; otherwise MfaClient keeps its current one.
     */
    public void restoreSession() {
        SharedPreferences pref = getPreferences();
        String username = pref.getString("USERNAME", "");
        AppReference.setUsername(username);
        int brandCode = pref.getInt("LOGIN_SERVER", AppReference.toBrandCode(Brand.VW));
        AppReference.setBrand(brandCode);
        if (pref.contains("SERVER_NAME")) {
            int server = pref.getInt("SERVER_NAME", 0);
            MfaClient.setServer(server);
        }
        setIvUser(username);
    }
}
