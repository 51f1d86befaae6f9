/*
 * Shows a single non-cancelable warning that a mobile network will use data, and asks whether to
 * turn off automatic updates. Each of its two buttons writes the isUpdateOverview flag into the
 * current user's preferences and then closes this activity.
 */
package net.solsaro.android.talos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

public class NotifyDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("当前处于2G/3G/4G网络，继续操作将消耗流量，是否关闭数据自动更新?");
        // Back and outside taps cannot dismiss the dialog, so the activity closes only through a
        // button that writes the flag.
        builder.setCancelable(false);
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finds the current user's own preferences file through the name stored in
                // "CurrentUser".
                String loginName = getSharedPreferences("CurrentUser", MODE_PRIVATE).getString("loginName", null);
                SharedPreferences currentUser = getSharedPreferences(loginName, MODE_PRIVATE);
                SharedPreferences.Editor userEditor = currentUser.edit();
                userEditor.putBoolean("isUpdateOverview", true);
                // commit writes synchronously, so the flag is stored before the activity finishes.
                userEditor.commit();
                NotifyDialogActivity.this.finish();
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String loginName = getSharedPreferences("CurrentUser", MODE_PRIVATE).getString("loginName", null);
                SharedPreferences currentUser = getSharedPreferences(loginName, MODE_PRIVATE);
                SharedPreferences.Editor userEditor = currentUser.edit();
                // Close stores false, the opposite of Continue.
                userEditor.putBoolean("isUpdateOverview", false);
                userEditor.commit();
                NotifyDialogActivity.this.finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
