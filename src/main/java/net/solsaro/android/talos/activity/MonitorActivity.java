/*
 * Implements a screen that lists the monitoring points of one section and charts the data of the
 * chosen point. The section comes from the "sectionId" Intent extra. Its point list is loaded into
 * a spinner, and an empty list shows a dialog that closes the screen. The search button requests
 * the selected point's data by name and passes the returned JSON, a JavaScript function name, a
 * page path and landscape orientation to WebViewActivity.
 */
package net.solsaro.android.talos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.custom.HeadBar;
import net.solsaro.android.talos.dto.SpinnerData;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorActivity extends BaseActivity {

    /**
     * HeadBar
     */
    private HeadBar headBar = null;

    /**
     * Read from the launching Intent; if the extra is absent it is null and the query becomes
     * "sectionId=null".
     */
    private String sectionId;

    private Spinner spinnerItems;
    private Button btnSearch;

    /**
     * Backs the spinner adapter; it is filled only inside the load callback.
     */
    private List<SpinnerData> datas = new ArrayList<SpinnerData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor);
        headBar = new HeadBar(this, false, R.color.head_bar_color);
        headBar.setTitle("监测数据");

        init();
    }

    private void init() {
        sectionId = getIntent().getStringExtra("sectionId");

        spinnerItems = (Spinner) findViewById(R.id.items);
        btnSearch = (Button) findViewById(R.id.btnSearch);

        // The section id is appended to the query string as is, without encoding.
        Client.getInstance().get(this, getString(R.string.i_getListBySectionId) + "?sectionId=" + sectionId, null, new ProgressJsonHttpResponseHandler(this) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        // The points are expected in Data.ST; each element needs both an id and a
                        // name, or the JSONException is shown as a toast.
                        JSONArray array = response.getJSONObject("Data").getJSONArray("ST");
                        if (array.length() == 0) {
                            // With no points there is nothing to pick, so the dialog's OK button
                            // closes the screen; the spinner is made visible only in the other
                            // branch.
                            AlertDialog dialog = new AlertDialog.Builder(MonitorActivity.this)
                                    .setMessage("当前区间暂无沉降点")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MonitorActivity.this.finish();
                                        }
                                    }).create();
                            dialog.show();
                        } else {
                            for (int i = 0; i < array.length(); i++) {
                                SpinnerData data = new SpinnerData(array.getJSONObject(i).getString("id"), array.getJSONObject(i).getString("name"));
                                datas.add(data);
                            }
                            // The adapter keeps a reference to datas, so the spinner shows exactly
                            // the items added in the loop above.
                            ArrayAdapter<SpinnerData> adapter = new ArrayAdapter<SpinnerData>(MonitorActivity.this, R.layout.spinner_cailiao_item, MonitorActivity.this.datas);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerItems.setAdapter(adapter);
                            spinnerItems.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(MonitorActivity.this, "获取数据失败！", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(MonitorActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is selected until the list has loaded with at least one item, so a tap
                // before then does nothing.
                if (spinnerItems.getSelectedItem() == null)
                    return;
                // The selected item's getText value is appended unencoded as the name parameter.
                Client.getInstance().get(MonitorActivity.this, MonitorActivity.this.getString(R.string.i_GetMonitorDataByName) + "?name=" + ((SpinnerData) spinnerItems.getSelectedItem()).getText(), null, new ProgressJsonHttpResponseHandler(MonitorActivity.this) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                Intent intent = new Intent(MonitorActivity.this, WebViewActivity.class);
                                intent.putExtra("functionName", "setChartNew");
                                // Data is passed as a string, so WebViewActivity gets its JSON
                                // text rather than a parsed object.
                                intent.putExtra("data", response.getString("Data"));
                                intent.putExtra("url","app/echartAndroid.html");
                                // These extra keys must match what WebViewActivity reads: the
                                // JavaScript function to call, the page to load and the
                                // orientation.
                                intent.putExtra("orientation","landscape");
                                MonitorActivity.this.startActivity(intent);
                            } else {
                                Toast.makeText(MonitorActivity.this, "获取数据失败！", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(MonitorActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
