/*
 * Response handler for the loopj library that shows a progress dialog between onStart and onFinish
 * and forwards results to empty start, success, failure and finish hooks that subclasses override.
 * A JSON object whose code field is present and not 200 is treated as an expired session instead
 * of being passed to success. In that case an alert asks the user to log in again; confirming
 * wipes the per-user preferences and opens LoginActivity. Failures show a toast before the failure
 * hook runs.
 */
package net.solsaro.android.talos.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.activity.LoginActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 带有进度条的JsonHttp回调
 */
public class ProgressJsonHttpResponseHandler extends JsonHttpResponseHandler {

    /**
     * Used for dialogs, toasts, preference access and starting the login screen.
     */
    private Context context;

    private ProgressDialog progressDialog;


    public ProgressJsonHttpResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            // Only a non-null code other than 200 triggers the alert; a missing code, a null code
            // or 200 goes to success. For example, {"code":401} shows the alert, while {"data":[]}
            // is passed through.
            if (response.has("code") && !response.isNull("code") && response.getInt("code") != 200) {
                new AlertDialog.Builder(context).setMessage("超时，请重新登录！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finds the per-user preferences file through loginName in CurrentUser,
                        // then clears it entirely with a synchronous commit; the CurrentUser file
                        // itself keeps its loginName.
                        SharedPreferences keyLoginName = context.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
                        SharedPreferences user = context.getSharedPreferences(keyLoginName.getString("loginName", null), Context.MODE_PRIVATE);
                        SharedPreferences.Editor userEditor = user.edit();
                        userEditor.remove("loginName");
                        userEditor.remove("token");
                        userEditor.remove("id");
                        userEditor.clear();
                        userEditor.commit();
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        context.startActivity(loginIntent);
                    }
                }).show();
            } else {
                success(statusCode, headers, response);
            }
        } catch (Exception ex) {
            // Any exception here, including one thrown from a subclass's success, is shown as a
            // short toast with its message.
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        super.onSuccess(statusCode, headers, response);
        // Array responses are not checked for a code field and go straight to success.
        success(statusCode, headers, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        if (context != null)
            Toast.makeText(context, context.getString(R.string.common_connect_failed), Toast.LENGTH_LONG).show();
        failure(statusCode, headers, throwable, errorResponse);
    }

    /**
     * 出错时提示
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A 404 gets its own message and any other status gets the generic connect-failed text.
        // The hook receives null for errorResponse because this variant only has a raw string
        // body.
        if (statusCode == 404 && context != null) {
            Toast.makeText(context, context.getString(R.string.common_interface_not_exist), Toast.LENGTH_LONG).show();
        } else if (context != null)
            Toast.makeText(context, context.getString(R.string.common_connect_failed), Toast.LENGTH_LONG).show();
        failure(statusCode, headers, throwable, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (context != null)
            progressDialog = ProgressDialog.show(context, "", context.getString(R.string.common_loading_data));
        start();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // The finish hook runs before the dialog is dismissed.
        finish();
        if (context != null)
            progressDialog.dismiss();
    }

    /**
     * Empty hooks; subclasses override the ones they need and inherit no behaviour from the
     * others.
     */
    public void success(int statusCode, Header[] headers, JSONObject response) {
    }

    public void success(int statusCode, Header[] headers, JSONArray response) {
    }

    public void failure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    }

    public void start() {
    }

    public void finish() {
    }
}
