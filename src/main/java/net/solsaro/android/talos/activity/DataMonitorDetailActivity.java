/*
 * Shows the latest monitoring readings for one line, chosen by the lineId intent extra, and
 * refreshes them either through a bound UpdateLastDataService or through a single HTTP request.
 * onResume always binds the service. Depending on the current user's isUpdateOverview preference,
 * it then either starts the service, whose listener hands each pushed JSON string to loadDataNew,
 * or calls loadData once. Both loaders write the same readings into the views, rebuild the
 * pressure rows, and keep the parsed data in object, which the header menu button forwards to
 * ShieldItemsActivity. onPause stops and unbinds the service every time, and the next onResume
 * binds it again.
 */
package net.solsaro.android.talos.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.custom.HeadBar;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;
import net.solsaro.android.talos.service.OnUpdateLastDataListener;
import net.solsaro.android.talos.service.UpdateLastDataService;
import net.solsaro.android.talos.singleton.Global;
import net.solsaro.android.talos.util.DecimalUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Most txt* fields are named after the JSON key they display, so adding a reading means adding a
 * layout id, a field, a lookup in init and a setText call in both loaders.
 */
public class DataMonitorDetailActivity extends BaseActivity
{
    private HeadBar headBar = null;
    private CircleImageView circleWorkState;
    private TextView txtRingNum;
    private TextView txtWorkStateName;
    private TextView txtTopText;
    private TextView txtBottomText;
    private LinearLayout pressesContainer;
    /**
     * Read from the launching intent in init, then sent as the lineid query parameter, stored in
     * Global and passed on to ShieldItemsActivity.
     */
    private String lineId;
    /**
     * Holds the data object most recently rendered by either loader. It stays null until the first
     * load reaches the assignment. Both loaders assign it before filling the views, so an
     * exception later in rendering still leaves it holding the new data.
     */
    private JSONObject object;
    private TextView txtTbmName;
    private TextView txtJ001;
    private TextView txtK002;
    private TextView txtK003;
    private TextView txtK001;
    private TextView txtB001;
    private TextView txtB002;
    private TextView txtStroke;
    private TextView txtB003;
    private TextView txtB004;
    private TextView txtB006;
    private TextView txtB007;
    private TextView txtB015;
    private TextView txtJ411;
    private TextView txtJ412;
    private TextView txtJ421;
    private TextView txtJ422;
    private TextView txtJ431;
    private TextView txtJ432;
    private TextView txtJ211;
    private TextView txtJ201;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datamonitordetail);
        // The header bar is built before init runs, so its click handler can fire only after
        // setContentView has inflated the layout.
        headBar = new HeadBar(this, false, R.color.head_bar_color);
        headBar.setTitle(getString(R.string.main_datamonitordetail_top_text));
        headBar.setRightImage(getResources().getDrawable(R.drawable.navigate_menu));
        headBar.showRightImg();
        headBar.setRightText("菜单");
        headBar.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before any data has arrived there is nothing to forward, so the tap is ignored.
                if (object == null)
                    return;
                Intent intent = new Intent(DataMonitorDetailActivity.this, ShieldItemsActivity.class);
                // The whole data object travels as its JSON text under lastDataString, together
                // with the current lineId.
                intent.putExtra("lastDataString",object.toString());
                intent.putExtra("lineId",lineId);
                startActivity(intent);
            }
        });
        // init must run here rather than later, because onResume relies on bindIntent, which only
        // init creates.
        init();
    }

    private void init()
    {
        pressesContainer = findViewById(R.id.pressesContainer);
        lineId = getIntent().getStringExtra("lineId");
        // Also publishes the current lineId through the Global singleton each time the screen is
        // created.
        Global.getInstance().setLineId(lineId);
        circleWorkState = findViewById(R.id.circleWorkState);
        txtRingNum = findViewById(R.id.txtRingNum);
        txtWorkStateName = findViewById(R.id.txtWorkStateName);
        txtTopText = findViewById(R.id.txtTopText);
        txtBottomText = findViewById(R.id.txtBottomText);
        txtTbmName = findViewById(R.id.txtTbmName);
        txtJ001 = findViewById(R.id.txtJ001);
        txtK002 = findViewById(R.id.txtK002);
        txtK003 = findViewById(R.id.txtK003);
        txtK001 = findViewById(R.id.txtK001);
        txtB001 = findViewById(R.id.txtB001);
        txtB002 = findViewById(R.id.txtB002);
        txtStroke = findViewById(R.id.txtStroke);
        txtB003 = findViewById(R.id.txtB003);
        txtB004 = findViewById(R.id.txtB004);
        txtB006 = findViewById(R.id.txtB006);
        txtB007 = findViewById(R.id.txtB007);
        txtB015 = findViewById(R.id.txtB015);
        txtJ411 = findViewById(R.id.txtJ411);
        txtJ412 = findViewById(R.id.txtJ412);
        txtJ421 = findViewById(R.id.txtJ421);
        txtJ422 = findViewById(R.id.txtJ422);
        txtJ431 = findViewById(R.id.txtJ431);
        txtJ432 = findViewById(R.id.txtJ432);
        txtJ211 = findViewById(R.id.txtJ211);
        txtJ201 = findViewById(R.id.txtJ201);
        // bindIntent targets UpdateLastDataService, and onResume and onPause both reuse this
        // single instance for bind, start, stop and unbind.
        bindIntent = new Intent(this,UpdateLastDataService.class);
    }

    /**
     * Shared by bindService and unbindService; unbinding needs this same connection object, so it
     * must not be replaced between onResume and onPause.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder comes from UpdateLastDataService, which is the only
            // service bindIntent names.
            DataMonitorDetailActivity.this.updateLastDataService = ((UpdateLastDataService.UpdateLastDataBinder) service).getService();
            // The listener is attached on every connection, whether or not onResume also started
            // the service, and it forwards each lastData string to loadDataNew.
            DataMonitorDetailActivity.this.updateLastDataService.setOnUpdateLastDataListener(new OnUpdateLastDataListener() {
                @Override
                public void OnUpdateLastData(String lastData) {
                    loadDataNew(lastData);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Assigned only in onServiceConnected and used there only to attach the listener.
     */
    private UpdateLastDataService updateLastDataService;
    private Intent bindIntent;

    @Override
    protected void onResume() {
        //绑定LastData服务
        SharedPreferences log = getSharedPreferences("CurrentUser", BaseActivity.MODE_PRIVATE);
        // The stored login name selects a second, per-user preference file that holds this
        // screen's setting.
        String loginName = log.getString("loginName",null);
        SharedPreferences pref = getSharedPreferences(loginName, BaseActivity.MODE_PRIVATE);
        // Defaults to true, so a user with no stored setting gets the service-driven path.
        boolean isUpdateOverview = pref.getBoolean("isUpdateOverview",true);
        // Binding goes through the application context, and onPause unbinds through the same
        // context with the same connection.
        TalosApplication.getContext().bindService(bindIntent,connection,Context.BIND_AUTO_CREATE);
        // True starts the service in addition to binding it. False fetches the data once over
        // HTTP, while the binding and its listener are still set up.
        if (isUpdateOverview){
            TalosApplication.getContext().startService(bindIntent);
        }else{
            loadData();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        //解绑服务
        Log.d("解绑LastData服务","解绑服务");
        Log.d("停止LastData服务","停止服务");
        // Stop and unbind both run on every pause, including when isUpdateOverview was false and
        // the service was only bound.
        TalosApplication.getContext().stopService(bindIntent);
        TalosApplication.getContext().unbindService(connection);
        super.onPause();
    }

    /**
     * Fetches the line's latest data once over HTTP and renders it. The response must carry a
     * boolean success field and, when that is true, the readings inside a Data object.
     */
    private void loadData()
    {
        // The request URL is the string resource plus a lineid query parameter, with lineId
        // appended unchanged.
        Client.getInstance().get(this,getString(R.string.i_datamonitordetail_gettbmlastdata) + "?lineid=" + lineId,
                null,new ProgressJsonHttpResponseHandler(DataMonitorDetailActivity.this)
        {
            @Override
            public void success(int statusCode, Header[] headers, final JSONObject json)
            {
                try
                {
                    // getBoolean throws if success is missing, and the catch below turns that into
                    // a toast.
                    boolean result = json.getBoolean("success");
                    if(result)
                    {
                        // Replaces object before any view is touched, so the menu forwards this
                        // response even if rendering fails partway.
                        object = json.getJSONObject("Data");
                        txtRingNum.setText(object.getString("RingNum"));
                        txtWorkStateName.setText(object.getString("WorkStateName"));
                        // The top text comes from the launching intent, not from the response, and
                        // is rewritten on every load.
                        txtTopText.setText(getIntent().getStringExtra("topText"));
                        txtBottomText.setText("时间:" + object.getString("Datetime") + "  总环数:"
                                + object.getString("TotalRing"));
                        // Color.parseColor throws IllegalArgumentException for an unrecognized
                        // color string. Views set before that point keep their new values, and
                        // every later view keeps its old one.
                        txtBottomText.setTextColor(Color.parseColor(object.getString("CnvtColor")));
                        txtTbmName.setText(object.getString("TbmName"));
                        circleWorkState.setBorderColor(Color.parseColor(object.getString("WorkStateColor")));

                        // Each numeric reading is passed as its raw string to
                        // DecimalUtil.ConvertToDecimal, along with 2 and a unit label.
                        txtJ001.setText(DecimalUtil.ConvertToDecimal(object.getString("J001"),2,"m"));
                        txtK002.setText(DecimalUtil.ConvertToDecimal(object.getString("K002"),2,"Min"));
                        txtK003.setText(DecimalUtil.ConvertToDecimal(object.getString("K003"),2,"Min"));
                        txtK001.setText(DecimalUtil.ConvertToDecimal(object.getString("K001"),2,"Min"));
                        txtB001.setText(DecimalUtil.ConvertToDecimal(object.getString("B001"),2,"mm/min"));
                        txtB002.setText(DecimalUtil.ConvertToDecimal(object.getString("B002"),2,"rpm"));
                        txtStroke.setText(DecimalUtil.ConvertToDecimal(object.getString("Stroke"),2,"mm"));
                        txtB003.setText(DecimalUtil.ConvertToDecimal(object.getString("B003"),2,"mm/rpm"));
                        txtB004.setText(DecimalUtil.ConvertToDecimal(object.getString("B004"),2,"KN·m"));
                        txtB006.setText(DecimalUtil.ConvertToDecimal(object.getString("B006"),2,"KN"));
                        txtB007.setText(DecimalUtil.ConvertToDecimal(object.getString("B007"),2,"bar"));
                        txtB015.setText(DecimalUtil.ConvertToDecimal(object.getString("B015"),2,"吨"));
                        //获取有值的A
                        List<String> currentPresses = new ArrayList<>();
                        // Candidate pressure keys, in the order they are laid out into rows.
                        String[] pressesArray = new String[]{"A001", "A002", "A003", "A004", "A005", "A006", "A007", "A008", "A009"};
                        // Position label for each key, in order: top, upper right, right, lower
                        // right, bottom, lower left, left, upper left and center.
                        Map<String, String> itemsMap = new HashMap<>();
                        itemsMap.put("A001", "上");
                        itemsMap.put("A002", "右        上");
                        itemsMap.put("A003", "右");
                        itemsMap.put("A004", "右        下");
                        itemsMap.put("A005", "下");
                        itemsMap.put("A006", "左        下");
                        itemsMap.put("A007", "左");
                        itemsMap.put("A008", "左        上");
                        itemsMap.put("A009", "中        部");
                        for (int i = 0; i < pressesArray.length; i++) {
                            // A key is kept only if its value is a non-empty string. A missing key
                            // makes getString throw before the container is cleared, so the
                            // previous rows stay on screen.
                            if (object.getString(pressesArray[i]).length() > 0)
                                currentPresses.add(pressesArray[i]);
                        }
                        // Old rows are removed first so that repeated loads do not stack rows.
                        pressesContainer.removeAllViews();
                        // Keys are placed two per row. With an even count n the loop takes i = 0,
                        // 2, …, n−2, so 4 kept keys give rows (0,1) and (2,3), and 0 kept keys
                        // give no row at all.
                        if (currentPresses.size() % 2 == 0) {
                            //偶数列
                            for (int i = 0; i < currentPresses.size() - 1; i += 2) {
                                LinearLayout root = (LinearLayout) LayoutInflater.from(DataMonitorDetailActivity.this).inflate(R.layout.row_press_datamonitordetail, null);
                                TextView txtLeft = root.findViewById(R.id.txtLeft);
                                TextView txtLeftValue = root.findViewById(R.id.txtLeftValue);
                                txtLeft.setText(itemsMap.get(currentPresses.get(i)));
                                txtLeftValue.setText(DecimalUtil.ConvertToDecimal(object.getString(currentPresses.get(i)),2,"bar"));
                                TextView txtRight = root.findViewById(R.id.txtRight);
                                TextView txtRightValue = root.findViewById(R.id.txtRightValue);
                                // i + 1 is always in range here because i stops at n−2 for even n.
                                txtRight.setText(itemsMap.get(currentPresses.get(i + 1)));
                                txtRightValue.setText(DecimalUtil.ConvertToDecimal(object.getString(currentPresses.get(i + 1)),2,"bar"));
                                pressesContainer.addView(root);
                            }
                        } else {
                            // With an odd count the loop stops one pair early. For 5 keys, i takes
                            // 0 and 2, giving rows (0,1) and (2,3); for 1 key the loop does not
                            // run.
                            for (int i = 0; i < currentPresses.size() - 2; i += 2) {
                                LinearLayout root = (LinearLayout) LayoutInflater.from(DataMonitorDetailActivity.this).inflate(R.layout.row_press_datamonitordetail, null);
                                TextView txtLeft = root.findViewById(R.id.txtLeft);
                                TextView txtLeftValue = root.findViewById(R.id.txtLeftValue);
                                txtLeft.setText(itemsMap.get(currentPresses.get(i)));
                                txtLeftValue.setText(DecimalUtil.ConvertToDecimal(object.getString(currentPresses.get(i)),2,"bar"));
                                TextView txtRight = root.findViewById(R.id.txtRight);
                                TextView txtRightValue = root.findViewById(R.id.txtRightValue);
                                txtRight.setText(itemsMap.get(currentPresses.get(i + 1)));
                                txtRightValue.setText(DecimalUtil.ConvertToDecimal(object.getString(currentPresses.get(i + 1)),2,"bar"));
                                pressesContainer.addView(root);
                            }

                            // The last key gets a row of its own with only the left label and
                            // value filled. The right views keep whatever the row layout defines.
                            LinearLayout root = (LinearLayout) LayoutInflater.from(DataMonitorDetailActivity.this).inflate(R.layout.row_press_datamonitordetail, null);
                            TextView txtLeft = root.findViewById(R.id.txtLeft);
                            TextView txtLeftValue = root.findViewById(R.id.txtLeftValue);
                            // An odd count is at least 1, so size − 1 is always a valid index
                            // here.
                            txtLeft.setText(itemsMap.get(currentPresses.get(currentPresses.size() - 1)));
                            txtLeftValue.setText(DecimalUtil.ConvertToDecimal(object.getString(currentPresses.get(currentPresses.size() - 1)),2,"bar"));
                            pressesContainer.addView(root);
                        }

                        // These readings are written after the pressure rows, so a failure while
                        // building rows leaves them showing their previous values.
                        txtJ411.setText(DecimalUtil.ConvertToDecimal(object.getString("J411"),2,"mm"));
                        txtJ412.setText(DecimalUtil.ConvertToDecimal(object.getString("J412"),2,"mm"));
                        txtJ421.setText(DecimalUtil.ConvertToDecimal(object.getString("J421"),2,"mm"));
                        txtJ422.setText(DecimalUtil.ConvertToDecimal(object.getString("J422"),2,"mm"));
                        txtJ431.setText(DecimalUtil.ConvertToDecimal(object.getString("J431"),2,"mm"));
                        txtJ432.setText(DecimalUtil.ConvertToDecimal(object.getString("J432"),2,"mm"));
                        txtJ211.setText(DecimalUtil.ConvertToDecimal(object.getString("J211"),2,"deg"));
                        txtJ201.setText(DecimalUtil.ConvertToDecimal(object.getString("J201"),2,"deg"));

                    }
                    else
                        Toast.makeText(DataMonitorDetailActivity.this,"获取盾构监测信息失败", Toast.LENGTH_LONG).show();
                }
                catch (Exception ex)
                {
                    // A missing key or a bad color ends the rendering here and shows only the
                    // exception's message. Nothing is retried until the next load.
                    Toast.makeText(DataMonitorDetailActivity.this,ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

        /**
         * Renders one update pushed by the service. Unlike loadData, the whole string is the data
         * object itself, with no success flag or Data wrapper. Otherwise it repeats loadData's
         * rendering step for step, so a change to one must be mirrored in the other.
         */
        public void loadDataNew(String lastData)
        {
            try
            {
                // If lastData is not valid JSON, the constructor throws before object is replaced,
                // and the menu keeps forwarding the previous data.
                object = new JSONObject(lastData);
                txtRingNum.setText(object.getString("RingNum"));
                txtWorkStateName.setText(object.getString("WorkStateName"));
                // Rewrites the intent's top text on every pushed update, exactly as loadData does.
                txtTopText.setText(getIntent().getStringExtra("topText"));
                txtBottomText.setText("时间:" + object.getString("Datetime") + "  总环数:"
                        + object.getString("TotalRing"));
                txtBottomText.setTextColor(Color.parseColor(object.getString("CnvtColor")));
                txtTbmName.setText(object.getString("TbmName"));
                circleWorkState.setBorderColor(Color.parseColor(object.getString("WorkStateColor")));

                txtJ001.setText(DecimalUtil.ConvertToDecimal(object.getString("J001"),2,"m"));
                txtK002.setText(DecimalUtil.ConvertToDecimal(object.getString("K002"),2,"Min"));
                txtK003.setText(DecimalUtil.ConvertToDecimal(object.getString("K003"),2,"Min"));
                txtK001.setText(DecimalUtil.ConvertToDecimal(object.getString("K001"),2,"Min"));
                txtB001.setText(DecimalUtil.ConvertToDecimal(object.getString("B001"),2,"mm/min"));
                txtB002.setText(DecimalUtil.ConvertToDecimal(object.getString("B002"),2,"rpm"));
                txtStroke.setText(DecimalUtil.ConvertToDecimal(object.getString("Stroke"),2,"mm"));
                txtB003.setText(DecimalUtil.ConvertToDecimal(object.getString("B003"),2,"mm/rpm"));
                txtB004.setText(DecimalUtil.ConvertToDecimal(object.getString("B004"),2,"KN·m"));
                txtB006.setText(DecimalUtil.ConvertToDecimal(object.getString("B006"),2,"KN"));
                txtB007.setText(DecimalUtil.ConvertToDecimal(object.getString("B007"),2,"bar"));
                txtB015.setText(DecimalUtil.ConvertToDecimal(object.getString("B015"),2,"吨"));
                //获取有值的A
                List<String> currentPresses = new ArrayList<>();
                String[] pressesArray = new String[]{"A001", "A002", "A003", "A004", "A005", "A006", "A007", "A008", "A009"};
                Map<String, String> itemsMap = new HashMap<>();
                itemsMap.put("A001", "上");
                itemsMap.put("A002", "右        上");
                itemsMap.put("A003", "右");
                itemsMap.put("A004", "右        下");
                itemsMap.put("A005", "下");
                itemsMap.put("A006", "左        下");
                itemsMap.put("A007", "左");
                itemsMap.put("A008", "左        上");
                itemsMap.put("A009", "中        部");
                for (int i = 0; i < pressesArray.length; i++) {
                    // Same rule as in loadData: empty values are skipped, and a missing key aborts
                    // before the old rows are cleared.
                    if (object.getString(pressesArray[i]).length() > 0)
                        currentPresses.add(pressesArray[i]);
                }
                pressesContainer.removeAllViews();
                // Same pairing as in loadData. For 3 kept keys the loop makes row (0,1), and the
                // code after it adds key 2 alone.
                if (currentPresses.size() % 2 == 0) {
                    //偶数列
                    for (int i = 0; i < currentPresses.size() - 1; i += 2) {
                        LinearLayout root = (LinearLayout) LayoutInflater.from(DataMonitorDetailActivity.this).inflate(R.layout.row_press_datamonitordetail, null);
                        TextView txtLeft = root.findViewById(R.id.txtLeft);
                        TextView txtLeftValue = root.findViewById(R.id.txtLeftValue);
                        txtLeft.setText(itemsMap.get(currentPresses.get(i)));
                        txtLeftValue.setText(DecimalUtil.ConvertToDecimal(object.getString(currentPresses.get(i)),2,"bar"));
                        TextView txtRight = root.findViewById(R.id.txtRight);
                        TextView txtRightValue = root.findViewById(R.id.txtRightValue);
                        txtRight.setText(itemsMap.get(currentPresses.get(i + 1)));
                        txtRightValue.setText(DecimalUtil.ConvertToDecimal(object.getString(currentPresses.get(i + 1)),2,"bar"));
                        pressesContainer.addView(root);
                    }
                } else {
                    for (int i = 0; i < currentPresses.size() - 2; i += 2) {
                        LinearLayout root = (LinearLayout) LayoutInflater.from(DataMonitorDetailActivity.this).inflate(R.layout.row_press_datamonitordetail, null);
                        TextView txtLeft = root.findViewById(R.id.txtLeft);
                        TextView txtLeftValue = root.findViewById(R.id.txtLeftValue);
                        txtLeft.setText(itemsMap.get(currentPresses.get(i)));
                        txtLeftValue.setText(DecimalUtil.ConvertToDecimal(object.getString(currentPresses.get(i)),2,"bar"));
                        TextView txtRight = root.findViewById(R.id.txtRight);
                        TextView txtRightValue = root.findViewById(R.id.txtRightValue);
                        txtRight.setText(itemsMap.get(currentPresses.get(i + 1)));
                        txtRightValue.setText(DecimalUtil.ConvertToDecimal(object.getString(currentPresses.get(i + 1)),2,"bar"));
                        pressesContainer.addView(root);
                    }

                    // Single left-only row for the last key of an odd count, as in loadData.
                    LinearLayout root = (LinearLayout) LayoutInflater.from(DataMonitorDetailActivity.this).inflate(R.layout.row_press_datamonitordetail, null);
                    TextView txtLeft = root.findViewById(R.id.txtLeft);
                    TextView txtLeftValue = root.findViewById(R.id.txtLeftValue);
                    txtLeft.setText(itemsMap.get(currentPresses.get(currentPresses.size() - 1)));
                    txtLeftValue.setText(DecimalUtil.ConvertToDecimal(object.getString(currentPresses.get(currentPresses.size() - 1)),2,"bar"));
                    pressesContainer.addView(root);
                }
                // Written only if the pressure rows were built without an exception.
                txtJ411.setText(DecimalUtil.ConvertToDecimal(object.getString("J411"),2,"mm"));
                txtJ412.setText(DecimalUtil.ConvertToDecimal(object.getString("J412"),2,"mm"));
                txtJ421.setText(DecimalUtil.ConvertToDecimal(object.getString("J421"),2,"mm"));
                txtJ422.setText(DecimalUtil.ConvertToDecimal(object.getString("J422"),2,"mm"));
                txtJ431.setText(DecimalUtil.ConvertToDecimal(object.getString("J431"),2,"mm"));
                txtJ432.setText(DecimalUtil.ConvertToDecimal(object.getString("J432"),2,"mm"));
                txtJ211.setText(DecimalUtil.ConvertToDecimal(object.getString("J211"),2,"deg"));
                txtJ201.setText(DecimalUtil.ConvertToDecimal(object.getString("J201"),2,"deg"));

            }
            catch (Exception ex)
            {
                // Each failed update shows its own toast with the exception message, so a stream
                // of bad updates produces repeated toasts.
                Toast.makeText(DataMonitorDetailActivity.this,ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

}
