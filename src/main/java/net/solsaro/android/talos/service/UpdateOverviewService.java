/*
 * Loads the project overview grid for the logged-in user, turns the JSON into TbmViewDataLimit
 * objects with nested TbmLimitView lists, and hands the list to a bound listener every ten
 * seconds. Each start command calls loadOverview, which clears the shared overviews list and sends
 * a GET carrying the user id from the per-user preferences. A client binds, gets the service
 * through UpdateOverviewBinder.getService and sets the listener. On success every array item is
 * mapped field by field and the filled list goes to the listener, after which an alarm to
 * UpdateOverviewReceiver is set, closing the loop; a failed request rearms it too, both only while
 * a listener is present.
 */
package net.solsaro.android.talos.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.activity.TalosApplication;
import net.solsaro.android.talos.dto.TbmLimitView;
import net.solsaro.android.talos.dto.TbmViewDataLimit;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.receiver.UpdateOverviewReceiver;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateOverviewService extends Service {
    /**
     * Attached by a bound client; when null the parsed list stays only in overviews and no further
     * alarm is set, so polling stops after the current request.
     */
    private OnUpdateOverviewListener onUpdateOverviewListener;

    public void setOnUpdateOverviewListener(OnUpdateOverviewListener onUpdateOverviewListener) {
        this.onUpdateOverviewListener = onUpdateOverviewListener;
    }

    public UpdateOverviewService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind, each returning this same instance, so any client that binds
        // reaches the one listener field.
        return new UpdateOverviewBinder();
    }

    //毫秒
    private int interval = 1000 * 10;

    /**
     * 实现自定义方法
     */
    public class UpdateOverviewBinder extends Binder {
        public UpdateOverviewService getService() {
            return UpdateOverviewService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One request per start command; the next start comes from the alarm set in the response
        // handler, not from here.
        loadOverview();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    //服务销毁的时候调用

    @Override
    public void onDestroy() {
        Log.d("调试服务", "服务销毁了");
        super.onDestroy();
    }

    /**
     * Kept across requests and handed to the listener by reference, so a listener holding it sees
     * it emptied when the next load begins.
     */
    private List<TbmViewDataLimit> overviews = new ArrayList<TbmViewDataLimit>();

    /**
     * 载入工程概览信息
     */
    private void loadOverview() {
        // Cleared before the request rather than on success, so after a failed or rejected request
        // the list stays empty, and after a parse error it keeps only the items built before the
        // error.
        overviews.clear();
        Client http = Client.getInstance();
        // The user id comes from the preference file named by the stored login name, giving a
        // query of the form ?userid=<id>&lineState=99.
        http.get(TalosApplication.getContext(),
                getString(R.string.i_main_overview_GetGridData) +
                        "?userid=" +
                        getApplicationContext().
                                getSharedPreferences(
                                        getApplicationContext()
                                                .getSharedPreferences("CurrentUser", Context.MODE_PRIVATE)
                                                .getString("loginName", null),
                                        Context.MODE_PRIVATE)
                                .getString("id", "") +
                        "&lineState=99",
                null,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // success chooses between parsing Data and showing the server message;
                            // a missing key throws and ends in the catch.
                            if (response.getBoolean("success")) {
                                JSONArray array = response.getJSONArray("Data");
                                // Items are appended in server order; an empty Data array still
                                // reaches the listener as an empty list.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    TbmViewDataLimit tbmViewDataLimit = new TbmViewDataLimit();
                                    // Each getString throws when its key is absent, aborting the
                                    // whole batch, while a present number is turned into its text
                                    // form.
                                    tbmViewDataLimit.setId(item.getString("Id"));
                                    tbmViewDataLimit.setCnvtColor(item.getString("CnvtColor"));
                                    // getBoolean also accepts the strings true and false; any
                                    // other value throws.
                                    tbmViewDataLimit.setAbnormal(item.getBoolean("IsAbnormal"));
                                    tbmViewDataLimit.setB001(item.getString("B001"));
                                    tbmViewDataLimit.setB002(item.getString("B002"));
                                    tbmViewDataLimit.setB004(item.getString("B004"));
                                    tbmViewDataLimit.setB006(item.getString("B006"));
                                    tbmViewDataLimit.setBgColor(item.getString("BgColor"));
                                    tbmViewDataLimit.setCityId(item.getString("CityId"));
                                    tbmViewDataLimit.setEarthAvg(item.getString("EarthAvg"));
                                    tbmViewDataLimit.setEarthMax(item.getString("EarthMax"));
                                    tbmViewDataLimit.setEarthMin(item.getString("EarthMin"));
                                    tbmViewDataLimit.setGroutingA(item.getString("GroutingA"));
                                    tbmViewDataLimit.setGroutingB(item.getString("GroutingB"));
                                    tbmViewDataLimit.setGroutingC(item.getString("GroutingC"));
                                    tbmViewDataLimit.setGroutingD(item.getString("GroutingD"));
                                    tbmViewDataLimit.setGroutingTotal(item.getString("GroutingTotal"));
                                    tbmViewDataLimit.setLineCode(item.getString("LineCode"));
                                    tbmViewDataLimit.setLineName(item.getString("LineName"));
                                    tbmViewDataLimit.setLineStateCode(item.getString("LineStateCode"));
                                    tbmViewDataLimit.setLineStateName(item.getString("LineStateName"));
                                    tbmViewDataLimit.setProjectName(item.getString("ProjectName"));
                                    tbmViewDataLimit.setRingNum(item.getString("RingNum"));
                                    tbmViewDataLimit.setRingTotal(item.getString("RingTotal"));
                                    tbmViewDataLimit.setSectionName(item.getString("SectionName"));
                                    tbmViewDataLimit.setStateBgColor(item.getString("StateBgColor"));
                                    tbmViewDataLimit.setTransfersDate(item.getString("TransfersDate"));
                                    tbmViewDataLimit.setUserId(item.getString("UserId"));
                                    tbmViewDataLimit.setWorkStateCode(item.getString("WorkStateCode"));
                                    tbmViewDataLimit.setWorkStateName(item.getString("WorkStateName"));
                                    tbmViewDataLimit.setJ411(item.getString("J411"));
                                    tbmViewDataLimit.setJ411Color(item.getString("J411Color"));
                                    tbmViewDataLimit.setJ412(item.getString("J412"));
                                    tbmViewDataLimit.setJ412Color(item.getString("J412Color"));
                                    tbmViewDataLimit.setJ421(item.getString("J421"));
                                    tbmViewDataLimit.setJ421Color(item.getString("J421Color"));
                                    tbmViewDataLimit.setJ422(item.getString("J422"));
                                    tbmViewDataLimit.setJ422Color(item.getString("J422Color"));
                                    // isNull is true for a missing key as well as an explicit JSON
                                    // null, and then setTbmLimitList is not called for this item.
                                    if (!item.isNull("TbmLimitList")) {
                                        JSONArray childs = item.getJSONArray("TbmLimitList");
                                        List<TbmLimitView> list = new ArrayList<TbmLimitView>();
                                        for (int j = 0; j < childs.length(); j++) {
                                            JSONObject child = childs.getJSONObject(j);
                                            TbmLimitView tbmLimit = new TbmLimitView();
                                            tbmLimit.setLineId(child.getString("LineId"));
                                            tbmLimit.setSectionName(child.getString("SectionName"));
                                            tbmLimit.setAtEnd(child.getBoolean("AtEnd"));
                                            // getInt takes numbers or numeric strings; a
                                            // fractional value is cut toward zero, so 12.7 becomes
                                            // 12.
                                            tbmLimit.setBeginRing(child.getInt("BeginRing"));
                                            tbmLimit.setCityId(child.getString("CityId"));
                                            tbmLimit.setEndRing(child.getInt("EndRing"));
                                            tbmLimit.setFieldCode(child.getString("FieldCode"));
                                            tbmLimit.setFieldId(child.getString("FieldId"));
                                            tbmLimit.setFieldName(child.getString("FieldName"));
                                            tbmLimit.setLineCode(child.getString("LineCode"));
                                            tbmLimit.setLineFlag(child.getString("LineFlag"));
                                            tbmLimit.setLineName(child.getString("LineName"));
                                            tbmLimit.setProjectId(child.getString("ProjectId"));
                                            tbmLimit.setProjectName(child.getString("ProjectName"));
                                            tbmLimit.setProvinceId(child.getString("ProvinceId"));
                                            // Limit bounds are kept as text, unlike the ring
                                            // numbers above, which are parsed to int.
                                            tbmLimit.setRedMax(child.getString("RedMax"));
                                            tbmLimit.setRedMin(child.getString("RedMin"));
                                            tbmLimit.setSectionId(child.getString("LineId"));
                                            tbmLimit.setYellowMax(child.getString("YellowMax"));
                                            tbmLimit.setYellowMin(child.getString("YellowMin"));
                                            list.add(tbmLimit);
                                        }
                                        // The nested list is attached only once built in full, so
                                        // an exception in the child loop leaves this item neither
                                        // completed nor added.
                                        tbmViewDataLimit.setTbmLimitList(list);
                                    }
                                    // Only fully parsed items are added; a failure on item k
                                    // leaves items 0 to k-1 in overviews.
                                    overviews.add(tbmViewDataLimit);
                                }
                                //监听，有数据后发送给服务去执行，执行后设定下次的定时任务
                                if (onUpdateOverviewListener != null) {
                                    // The listener receives the overviews field itself before the
                                    // alarm is set; if the listener throws, the catch shows a
                                    // toast and no alarm is set.
                                    onUpdateOverviewListener.OnUpdateOverview(overviews);
                                    AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                    // 10 000 ms after the current boot-relative time;
                                    // ELAPSED_REALTIME_WAKEUP counts time asleep and wakes the
                                    // device when it fires.
                                    long triggerAtTime = SystemClock.elapsedRealtime() + interval;
                                    Intent i = new Intent(getApplicationContext(), UpdateOverviewReceiver.class);
                                    // The same request code 0 and explicit intent yield the same
                                    // PendingIntent, so set() replaces any alarm still pending
                                    // rather than adding a second one.
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);
                                    manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
                                }
                            } else {
                                // msg is shown unless it is empty, in which case Message is used;
                                // a missing msg key throws into the catch, and a rejected response
                                // sets no next alarm.
                                Toast.makeText(TalosApplication.getContext(),
                                        response.getString("msg").length() > 0 ? response.getString("msg") : response.getString("Message"),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (Exception e) {
                            // Catches JSON errors from parsing and listener exceptions alike; no
                            // next alarm is set from here.
                            Toast.makeText(TalosApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    //请求失败(网络错误、超时)时也设定下次的定时任务
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Rearms with the same 10 s delay as success, but only when a listener is
                        // attached; the listener is not called and the list stays cleared.
                        if (onUpdateOverviewListener != null) {
                            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            long triggerAtTime = SystemClock.elapsedRealtime() + interval;
                            Intent i = new Intent(getApplicationContext(), UpdateOverviewReceiver.class);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);
                            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pendingIntent);
                        }
                    }
                });
    }
}
