/*
 * Receiver targeted by the alarm that UpdateLastDataService sets; it starts that service again so
 * the latest-data request repeats.
 */
package net.solsaro.android.talos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.solsaro.android.talos.activity.TalosApplication;
import net.solsaro.android.talos.service.UpdateLastDataService;

public class UpdateLastDataReceiver extends BroadcastReceiver {
    public UpdateLastDataReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Two-step lookup: the CurrentUser file gives the login name, which names the per-user
        // preference file; a missing flag counts as true, and this key is the same one the
        // overview receiver reads.
        boolean isUpdate = TalosApplication.getContext()
                .getSharedPreferences(TalosApplication.getContext()
                        .getSharedPreferences("CurrentUser", Context.MODE_PRIVATE)
                        .getString("loginName", null)
                        , Context.MODE_PRIVATE)
                .getBoolean("isUpdateOverview",true);
        if (isUpdate) {
            //启动服务
            Intent i = new Intent(context, UpdateLastDataService.class);
            context.startService(i);
        }
    }
}
