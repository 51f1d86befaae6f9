/*
 * Checks a server endpoint for a newer app build and offers to open the download. checkUpdate
 * sends a GET request through the shared Client; its response handler compares the server's
 * VersionCode with this package's versionCode and, when the server's is larger, showUpdateDialog
 * asks the user and opens Client.baseUrl plus the returned Url in a viewing app. The singleton
 * keeps no state between calls.
 */
package net.solsaro.android.talos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 程序更新
 */
public class AppUpdate {

    private static final AppUpdate appUpdate = new AppUpdate();

    private AppUpdate() {
    }

    public static AppUpdate getInstance() {
        return appUpdate;
    }

    private PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * 本地版本号(versionCode)
     */
    private int getLocalVersionCode(Context context) {
        // Returns 0 when the package info cannot be read, so any positive server version code then
        // counts as newer.
        try {
            return getPackageInfo(context).versionCode;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * 本地版本名称(versionName)
     */
    public String getLocalVersionName(Context context) {
        // Returns an empty string on failure rather than null.
        try {
            return getPackageInfo(context).versionName;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * 检查更新，服务端版本号大于本地版本号时提示更新
     *
     * @param activity 当前Activity
     * @param type     调用方传入的参数(目前未使用)
     */
    public void checkUpdate(final Activity activity, int type) {
        // The request URL comes from the string resource i_app_GetNewVersion and no request
        // parameters are sent; the type argument is not used.
        Client.getInstance().get(activity, activity.getString(R.string.i_app_GetNewVersion), null, new ProgressJsonHttpResponseHandler(activity) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A false success field shows nothing; a missing key or a wrong value type
                    // throws JSONException, which the catch below shows as a toast.
                    if (response.getBoolean("success")) {
                        JSONObject data = response.getJSONObject("Data");
                        int versionCode = data.getInt("VersionCode");
                        String versionName = data.getString("VersionName");
                        String url = data.getString("Url");
                        // The comparison is strictly greater: server 13 against local 12 prompts,
                        // while 12 against 12 shows nothing.
                        if (versionCode > getLocalVersionCode(activity)) {
                            showUpdateDialog(activity, versionName, url);
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showUpdateDialog(final Activity activity, String versionName, final String url) {
        // The response can arrive after the activity has begun finishing; the dialog is skipped
        // then, since it could not be shown on that activity.
        if (activity.isFinishing())
            return;
        new AlertDialog.Builder(activity)
                .setTitle("检查更新")
                .setMessage("发现新版本V" + versionName + "，是否更新？")
                .setNegativeButton("取消", null)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Url is appended to Client.baseUrl unchanged, so the server has to return
                        // a path relative to that base.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Client.baseUrl + url));
                        activity.startActivity(intent);
                    }
                }).show();
    }
}
