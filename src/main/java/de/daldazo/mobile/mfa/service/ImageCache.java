/*
 * Converts images between Android bitmaps or drawables and Base64 PNG text held in CachedImage,
 * uploads them, and keeps downloaded image JSON in SharedPreferences. Outgoing images go
 * encodeDrawable, then scaleBitmap, then encodeBitmap, and uploadImage sends toJson's output.
 * Incoming images go getDrawable, then getImage, then toDrawable. getImage serves a stored entry
 * only when its timestamp matches the caller's; otherwise it fetches from the server and stores
 * the result. removeImage drops an entry, and a single shared instance comes from getInstance.
 */
package de.daldazo.mobile.mfa.service;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import de.daldazo.mobile.mfa.common.AppReference;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;

import com.server.client.model.image.CachedImage;

public class ImageCache extends MfaClient {

	/**
	 * TAG also prefixes the preference keys, so renaming the class leaves earlier cache entries
	 * unreachable.
	 */
	private final static String TAG = ImageCache.class.getSimpleName();
	private static ImageCache instance = null;

	private ImageCache() {
	}

	/**
	 * A null bitmap yields a CachedImage with neither file data nor mime type; otherwise the
	 * bitmap is stored as lossless PNG.
	 */
	public static CachedImage encodeBitmap(Bitmap bitmap) {
		CachedImage cachedImage = new CachedImage();
		if (bitmap != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			cachedImage.setFileData(Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
			cachedImage.setMimeType("image/png");
		}
		return cachedImage;
	}

	public static Drawable toDrawable(CachedImage cachedImage) {
		Drawable d = null;
		// Null or empty file data gives a null drawable instead of attempting a decode.
		if (cachedImage != null && cachedImage.getFileData() != null
				&& cachedImage.getFileData().length() > 0) {
			byte[] decodedString = Base64.decode(cachedImage.getFileData(),
					Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
					decodedString.length);
			d = new BitmapDrawable(AppReference.instance.getResources(), bitmap);
		}
		return d;
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static ImageCache getInstance() {
		if (instance == null)
			instance = new ImageCache();
		return instance;
	}

	/**
	 * Returns 0 when the call throws or there is no response. Otherwise it returns the id the
	 * response reports as created.
	 */
	public long uploadImage(CachedImage cimage) {
		long id = 0;
		try {
			JSONObject json = toJson(cimage);
			Log.i(TAG, "Updating user profile from server");
			ApiResponse response = null;
			// Without an id the image is new and goes by POST to "image"; with one it is replaced
			// by PUT to "image/<id>".
			if (cimage.getId() == null)
				response = post("image", json);
			else
				response = put("image/" + cimage.getId(), json);

			// The id is read from the response's createdId field for both POST and PUT.
			if (response != null)
				id = response.createdId;

		} catch (Exception e) {
			Log.e(TAG, "Can't update profile", e);
		}
		return id;
	}

	public CachedImage getImage(long id, Long tstamp, boolean guiThread) {
		CachedImage cimage = null;
		try {
			// SharedPreferences
			SharedPreferences settings = getPreferences();
			// Keys join TAG and id; for example, id 42 gives "ImageCache42", the same key
			// removeImage deletes.
			String key = TAG + id;
			if (settings.contains(key)) {
				JSONObject json = new JSONObject(settings.getString(key, null));
				if (json != null) {
					cimage = parseImage(json);
					// The cached entry counts only if its timestamp equals tstamp exactly; any
					// mismatch clears it so the server copy is fetched.
					if (cimage != null
							&& cimage.getTimestamp().getTime() == tstamp.longValue()) {
						// ok
					} else // update cache
					{
						cimage = null;
						json = null;
					}
				}
			}
			if (cimage == null) {
				// On the GUI thread a cache miss returns null, and the logged Exception records
				// the caller's stack.
				if (!guiThread) // don't go to server if we are on gui thread
				{
					Log.i(TAG, "Reading image from server");
					ApiResponse response = get("image/" + id);
					JSONObject obj = null;
					// Only the "root" object of a successful response is parsed and stored, so a
					// later call with the same timestamp is served locally.
					if (response.isSuccess())
						obj = (JSONObject) response.body.opt("root");
					if (obj != null) {
						cimage = parseImage(obj);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString(key, obj.toString());
						editor.apply();
					}
				} else
					Log.d(TAG, "gui thread, but no cached image for id " + id,
							new Exception());
			}
		} catch (Exception e) {
			Log.e(TAG, "Can't parse image", e);
		}
		return cimage;
	}

	public CachedImage encodeDrawable(Drawable d) {
		Bitmap bitmap = scaleBitmap(d);
		return ImageCache.encodeBitmap(bitmap);
	}

	public void removeImage(long id) {
		try {
			// SharedPreferences
			SharedPreferences settings = getPreferences();
			String key = TAG + id;
			if (settings.contains(key)) {
				SharedPreferences.Editor edit = settings.edit();
				edit.remove(key);
				// commit writes synchronously, while getImage stores with apply, which writes in
				// the background; a missing key is a no-op.
				edit.commit();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Expects a BitmapDrawable. The longer side becomes 480 and the aspect ratio is kept: 1200x800
	 * gives r = 2.5 and 480x320, and a square 1000x1000 hits neither branch and becomes 480x480.
	 */
	public Bitmap scaleBitmap(Drawable d) {
		// scale BitmapDrawable so upload size is reasonable
		// 480X480
		Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
		if (bitmap.getWidth() > 480 || bitmap.getHeight() > 480) {
			int width = 480;
			int height = 480;
			int x = bitmap.getWidth();
			int y = bitmap.getHeight();
			if (x > y) {
				float r = x / 480.0f;
				height = (int) (y / r);

			} else if (y > x) {
				float r = y / 480.0f;
				width = (int) (x / r);
			}

			// Filtering is off, so scaling samples the nearest pixels.
			bitmap = Bitmap.createScaledBitmap(bitmap, width,
					height, false);
		}
		return bitmap;
	}

	public Drawable getDrawable(long id, Long tstamp, boolean guiThread) {
		return ImageCache.toDrawable(getImage(id, tstamp, guiThread));
	}

	/**
	 * Missing fields fall back to 0 or "", so an entry without tstamp gets timestamp 0.
	 */
	public CachedImage parseImage(JSONObject data) {
		CachedImage cImage = new CachedImage();
		cImage.setId(data.optLong("id"));
		cImage.setMimeType(data.optString("mimeType"));
		cImage.setFileData(data.optString("fileData"));
		cImage.setTimestamp(new Timestamp(data.optLong("tstamp")));
		return cImage;
	}

	/**
	 * Wraps the fields under "root", the same shape getImage reads from server responses.
	 */
	public JSONObject toJson(CachedImage cImage) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("id", cImage.getId());
		data.put("mimeType", cImage.getMimeType());
		data.put("fileData", cImage.getFileData());
		data.put("tstamp", cImage.getTimestamp());
		JSONObject wrapper = new JSONObject();
		wrapper.put("root", data);
		return wrapper;
	}

}
