/*
 * Singleton wrapper around one shared AsyncHttpClient that prefixes relative paths with the server
 * URL and adds the current user's token. Every get and post first checks for an active network and
 * shows a toast if there is none. Otherwise the request is sent only if the path is a login-time
 * path or isAllowContinue agrees. attachToken runs before each send because headers live on the
 * shared client; without it, a request would carry whatever Authorization header the previous call
 * left.
 */
package net.solsaro.android.talos.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.activity.TalosApplication;

import org.apache.http.HttpEntity;

/**
 * 服务端交互类
 */
public class Client {

    private static Client instance = new Client();

    /**
     * Read once when the class loads, through the application context, so that context must exist
     * before Client is first used.
     */
    public static final String baseUrl  = TalosApplication.getContext().getResources().getString(R.string.ServerUrl);

    /**
     * 登录时候允许调用的接口
     */
    private static List<String> loginStrs = new ArrayList<String>() {{
        // Matched against the exact urlString argument, so callers must pass these relative paths
        // unchanged for them to bypass isAllowContinue.
        add("open/update/GetLoginBackground");
        add("open/appdata/islogin");
        add("open/member/login");
    }};

    private AsyncHttpClient asyncHttpClient;

    private Client() {
        asyncHttpClient = new AsyncHttpClient();
    }

    public static Client getInstance() {
        return instance;
    }

    private String convertToAbsoluteUrl(String relativeUrl) {
        return baseUrl + relativeUrl;
    }

    /**
     * True only when there is an active network and it reports itself available.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            if (info.isAvailable())
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * Allows the request when the user's isUpstart preference is true or the active connection is
     * not mobile data. With isUpstart absent (false) on mobile data, the request is dropped. The
     * active network is looked up again here, so this relies on isNetworkAvailable having passed
     * just before.
     */
    private boolean isAllowContinue(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        SharedPreferences keyLoginName = context.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
        boolean isUpStart = context.getSharedPreferences(keyLoginName.getString("loginName", null), Context.MODE_PRIVATE).getBoolean("isUpstart", false);

        if (isUpStart || info.getType() != ConnectivityManager.TYPE_MOBILE)
            return true;
        else
            return false;
    }

    /**
     * Returns the request handle when sent, and null when offline or blocked, so callers must
     * handle null. A blocked request shows no message, and responseHandler is never called.
     */
    public RequestHandle get(Context context, String urlString, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.common_network_unavailable), Toast.LENGTH_LONG).show();
        } else if (loginStrs.contains(urlString) || isAllowContinue(context)) {
            attachToken();
            return asyncHttpClient.get(convertToAbsoluteUrl(urlString), params, responseHandler);
        }
        return null;
    }

    /**
     * Sends entity as the body with a JSON content type; nothing is returned, so an offline or
     * blocked call leaves the caller unaware apart from the offline toast.
     */
    public void post(Context context, String urlString, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.common_network_unavailable), Toast.LENGTH_LONG).show();
        } else if (loginStrs.contains(urlString) || isAllowContinue(context)) {
            attachToken();
            asyncHttpClient.post(context, convertToAbsoluteUrl(urlString), entity, "application/json", responseHandler);
        }
    }

    /**
     * Form-parameter variant with the same network and path gating as the other requests.
     */
    public void post(Context context, String urlString, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.common_network_unavailable), Toast.LENGTH_LONG).show();
        } else if (loginStrs.contains(urlString) || isAllowContinue(context)) {
            attachToken();
            asyncHttpClient.post(convertToAbsoluteUrl(urlString), params, responseHandler);
        }
    }

    private void attachToken() {
        // Sets a 100000 ms timeout on the shared client on every call, so it also applies to any
        // other request made through this client.
        asyncHttpClient.setTimeout(100000);
        SharedPreferences keyLoginName = TalosApplication.getContext().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
        SharedPreferences user = TalosApplication.getContext().getSharedPreferences(keyLoginName.getString("loginName", null), Context.MODE_PRIVATE);
        String token = user.getString("token", "");
        // An empty or missing token removes the header, so a request made without a token does not
        // reuse one set earlier.
        if (token.length() > 0) {
            asyncHttpClient.addHeader("Authorization", token);
        } else {
            asyncHttpClient.removeHeader("Authorization");
        }
    }
}
