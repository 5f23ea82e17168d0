package backyard.de.WebApi;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.Executors;

import backyard.de.Utilities.AFApplication;
import backyard.de.afcoach.R;

/**
 * The app's one connection to its server. The server's base URL is the setting "serverUrl" in
 * the preferences "MyPreferences" (default: the string resource server_url).
 */
public class HttpClient {

    public static final String PREF_SERVER_URL = "serverUrl";

    private static HttpClient instance;

    private final AsyncHttpClient mClient = new AsyncHttpClient();

    private HttpClient() {
        // android-async-http hands all requests of one client one shared HttpContext, and
        // httpclient's RequestProxyAuthentication reads "the" connection from it: with two requests
        // at once, one can meet the other's released connection and fail with "Connection has been
        // shut down". So the client runs its requests one at a time, on a thread of its own.
        mClient.setThreadPool(Executors.newSingleThreadExecutor());
    }

    public static synchronized HttpClient sharedInstance(Context context) {
        if (instance == null)
            instance = new HttpClient();
        return instance;
    }

    /**
     * @return the server's base URL, ending with "/"
     */
    public String getBaseUrl() {
        Context context = AFApplication.getContext();
        return context.getSharedPreferences("MyPreferences", 0)
                .getString(PREF_SERVER_URL, context.getString(R.string.server_url));
    }

    public void post(String path, RequestParams params, JsonHttpResponseHandler responseHandler) {
        mClient.post(getBaseUrl() + path, params, responseHandler);
    }

    /**
     * The app's key, sent with every request.
     */
    public void setCredentials(String key) {
        mClient.addHeader("X-Api-Key", key);
    }

    /**
     * URL of an image uploaded as name + ".png" (HttpUploader, HttpUploader2).
     */
    public String logoUrlForSaisonImage(String name) {
        return getBaseUrl() + "images/" + name + ".png";
    }

    /**
     * URL of a newsfeed image uploaded under its name (HttpUploaderNewsfeed).
     */
    public String logoUrlForNewsFeedImage(String name) {
        return getBaseUrl() + "images/" + name;
    }
}
