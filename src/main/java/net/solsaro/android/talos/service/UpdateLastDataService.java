/*
 * Polls the server for the newest data of one line and forwards it to a bound listener every ten
 * seconds. Each start command runs loadLastData, which requests the URL built from a string
 * resource and the line id held by Global. A client binds, reaches the service through
 * UpdateLastDataBinder.getService and sets the listener. A successful response passes Data to that
 * listener and sets an alarm that broadcasts to UpdateLastDataReceiver, which starts the service
 * again and closes the loop; a failed request rearms the alarm too, in both cases only while a
 * listener is set.
 */
package net.solsaro.android.talos.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.activity.TalosApplication;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.receiver.UpdateLastDataReceiver;
import net.solsaro.android.talos.singleton.Global;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdateLastDataService extends Service {
    /**
     * Set by a bound client; while null, results are dropped and no next alarm is set, so polling
     * stops after the current request.
     */
    private OnUpdateLastDataListener onUpdateLastDataListener;

    public void setOnUpdateLastDataListener(OnUpdateLastDataListener onUpdateLastDataListener) {
        this.onUpdateLastDataListener = onUpdateLastDataListener;
    }

    public UpdateLastDataService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but every one of them reaches this same service
        // instance.
        return new UpdateLastDataService.UpdateLastDataBinder();
    }

    //毫秒
    private int interval = 1000 * 10;


    /**
     * 实现自定义方法
     */
    public class UpdateLastDataBinder extends Binder {
        public UpdateLastDataService getService() {
            return UpdateLastDataService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One request per start command; the next one is scheduled from the response handler.
        loadLastData();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    //服务销毁的时候调用

    @Override
    public void onDestroy() {
        Log.d("不在Fragment调试LastData服务", "服务销毁了");
        super.onDestroy();
    }

    /**
     * 载入盾构机最新数据
     */
    private void loadLastData() {
        Client http = Client.getInstance();
        // The line id is read on each request, so a change in Global takes effect on the next
        // poll.
        http.get(TalosApplication.getContext(),
                getString(R.string.i_datamonitordetail_gettbmlastdata) +
                        "?lineid=" + Global.getInstance().getLineId(),
                null,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                String dataString = response.getString("Data");
                                //监听，有数据后发送给服务去执行，执行后设定下次的定时任务
                                if (onUpdateLastDataListener != null) {
                                    onUpdateLastDataListener.OnUpdateLastData(dataString);
                                    AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                    // interval is 10 000 ms added to boot-relative time including
                                    // sleep, so a reading of 5 000 000 gives a trigger at 5 010
                                    // 000; the WAKEUP type wakes the device for it.
                                    long triggerAtTime = SystemClock.elapsedRealtime() + interval;
                                    Intent i = new Intent(getApplicationContext(), UpdateLastDataReceiver.class);
                                    // Request code 0 and the same explicit intent give the same
                                    // PendingIntent each time, so set() replaces any pending alarm
                                    // instead of stacking a second one.
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);
                                    manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
                                }
                            } else {
                                // Shows msg unless it is empty, otherwise Message; a missing msg
                                // key throws into the catch, and no next alarm is set here.
                                Toast.makeText(TalosApplication.getContext(),
                                        response.getString("msg").length() > 0 ? response.getString("msg") : response.getString("Message"),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (Exception e) {
                            // Any exception, from JSON access or from the listener, becomes a
                            // toast and leaves no next alarm set.
                            Toast.makeText(TalosApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        //请求失败时也设定下次的定时任务
                        if (onUpdateLastDataListener != null) {
                            // A failure rearms with the same 10 s delay, so a network error alone
                            // does not end the loop.
                            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            long triggerAtTime = SystemClock.elapsedRealtime() + interval;
                            Intent i = new Intent(getApplicationContext(), UpdateLastDataReceiver.class);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);
                            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
                        }
                    }
                });
    }
}
