/*
 * Lets the user pick a ring range and opens a chart of time statistics for it. onCreateView binds
 * the range fields and calls init, which prefills the range from the last data JSON, hides the
 * item list and wires the search button. The search request builds its query from lineId and the
 * two text fields at click time. On success it hands the returned Data to WebViewActivity together
 * with the name of the chart function to call.
 */
package net.solsaro.android.talos.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.activity.WebViewActivity;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 时间段
 */
public class TimeFragment extends BaseFragment {
    /**
     * JSON text read once in init, so it must be set before the view is created if the range is to
     * be prefilled.
     */
    private String lastDataString;
    private LinearLayout linearItems;
    private Button btnSearch;
    private EditText txtStartRing;
    private EditText txtEndRing;
    /**
     * Read when the button is clicked, not when the view is built.
     */
    private String lineId;

    public void setLastDataString(String lastDataString) {
        this.lastDataString = lastDataString;
    }

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cailiao, container, false);
        linearItems = (LinearLayout) view.findViewById(R.id.linearItems);
        btnSearch = (Button) view.findViewById(R.id.btnSearch);
        txtStartRing = (EditText) view.findViewById(R.id.txtStartRing);
        txtEndRing = (EditText) view.findViewById(R.id.txtEndRing);
        init();
        return view;
    }

    private void init() {
        try {
            // Example: with RingNum 250 the end field shows 250 and the start field 240. Bad JSON
            // or a missing key leaves both fields as inflated, because the exception is swallowed.
            JSONObject jsonData = new JSONObject(lastDataString);
            txtEndRing.setText(jsonData.getString("RingNum"));
            txtStartRing.setText(String.valueOf(jsonData.getInt("RingNum") - 10));
        } catch (Exception ex) {
        }

        // The shared layout's item list is not used by this screen.
        linearItems.setVisibility(View.GONE);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field texts go into the query exactly as typed.
                Client.getInstance().get(getActivity(), getString(R.string.i_GetTbmTimeStatisticsData) + "?lineId=" + lineId + "&startRing=" + txtStartRing.getText().toString() + "&endRing=" + txtEndRing.getText().toString(), null, new ProgressJsonHttpResponseHandler(getActivity()) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                // The chart itself is drawn in WebViewActivity, which receives the
                                // JavaScript function name and the raw Data string as extras.
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("functionName", "setChartB");
                                intent.putExtra("data", response.getString("Data"));
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), "获取数据失败！", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
