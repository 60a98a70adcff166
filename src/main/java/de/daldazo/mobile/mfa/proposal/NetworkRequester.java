/*
 * Makes a blocking HTTP GET or POST and returns the response body as a string. request first
 * stores the context, and isOnline uses it to check that some network is connected. Only then does
 * request build a fresh client, register https on port 443, make the call and shut the connection
 * manager down. Every outcome passes through the static lastResponse before it is returned.
 */
package de.daldazo.mobile.mfa.proposal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetworkRequester {
  private static final String TAG = NetworkRequester.class.getSimpleName();
  /**
   * Set at the start of request and read by isOnline, so isOnline must not run before a first
   * request has stored a context.
   */
  private Context context;
  /**
   * Static, so shared by all instances. Reset on each call, so after an exception null is returned.
   */
  private static String lastResponse = null;

  /**
   * Method 1 sends a GET and method 2 sends a POST with no body. Any other value makes no call and
   * returns the same offline message as having no network. Encoding, protocol and IO exceptions
   * are logged and give null.
   */
  public String request(final String url, final int method, final Context context) {
    this.context = context;
    lastResponse = null;
    try {
      if (isOnline()) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // The Android runtime's own org.apache.http.conn.ssl.SSLSocketFactory shadows httpclient's,
        // so the default https scheme cannot use it; https is registered with the runtime's one.
        httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        HttpResponse httpResponse = null;

        if (method == 2) {
          HttpPost httpPost = new HttpPost(url);
          httpResponse = httpClient.execute(httpPost);
        } else if (method == 1) {
          HttpGet httpGet = new HttpGet(url);
          httpResponse = httpClient.execute(httpGet);
        }
        // Reached with no response only when method was neither 1 nor 2.
        if (httpResponse == null) {
          lastResponse = "Internet connection not available";
        } else {
          // Returns the whole body whatever the HTTP status code is.
          lastResponse = EntityUtils.toString(httpResponse.getEntity());
        }
        httpClient.getConnectionManager().shutdown();
      } else {
        lastResponse = "Internet connection not available";
      }
    } catch (UnsupportedEncodingException e) {
      Log.d(TAG, "UnsupportedEncodingException");
      e.printStackTrace();
    } catch (ClientProtocolException e) {
      Log.d(TAG, "ClientProtocolException");
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
      Log.d(TAG, "IOException");
    }
    return lastResponse;

  }

  /**
   * Returns true as soon as any network reported by the ConnectivityManager is CONNECTED. A
   * missing service or a null array counts as offline.
   */
  boolean isOnline() {
    boolean isOnline = false;
    ConnectivityManager connMgr = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connMgr != null) {
      NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();
      if (networkInfo != null) {
        for (NetworkInfo info : networkInfo) {
          if (info.getState() == NetworkInfo.State.CONNECTED) {
            isOnline = true;
            break;
          }
        }
      }
    }
    return isOnline;
  }

}
