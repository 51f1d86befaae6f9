/*
 * Shows a material-consumption query form made of a ring range and a spinner of column codes, both
 * filled from a JSON string that is passed in beforehand. Pressing search sends the line id, ring
 * range, selected code and machine type to a server endpoint. A successful reply is handed to
 * WebViewActivity for display in landscape. setLastDataString must be called before the view is
 * created, and setLineId before a search, because both values are read only from fields.
 */
package net.solsaro.android.talos.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.activity.WebViewActivity;
import net.solsaro.android.talos.dto.SpinnerData;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class CaiLiaoFragment extends BaseFragment {

    private Spinner spinnerItems;
    /**
     * Backs the spinner adapter. It survives view recreation and is replaced only when init parses
     * a known machine type.
     */
    private List<SpinnerData> items = new ArrayList<SpinnerData>();
    private Button btnSearch;
    private EditText txtStartRing;
    private EditText txtEndRing;
    private String lastDataString;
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

        spinnerItems = (Spinner) view.findViewById(R.id.items);
        btnSearch = (Button) view.findViewById(R.id.btnSearch);
        txtStartRing = (EditText) view.findViewById(R.id.txtStartRing);
        txtEndRing = (EditText) view.findViewById(R.id.txtEndRing);

        init();

        return view;
    }

    /**
     * Prefills the form and chooses the spinner entries from the last data JSON, then wires up the
     * adapter and the search button. Any exception during parsing is swallowed, so the form still
     * appears with whatever was set before the failure.
     */
    private void init() {
        try {
            JSONObject o = new JSONObject(this.lastDataString);
            txtEndRing.setText(o.getString("RingNum"));
            // The start ring defaults to ten rings before the end ring, so a RingNum of 250 gives
            // 240. The same key is read here as an int, so a non-numeric value throws at this
            // point and leaves only the end ring filled.
            txtStartRing.setText(o.getInt("RingNum") - 10 + "");
            tbmType = o.getString("TbmType");
            // Both known types use the codes D000, H000, I000 and G000, but H000 and I000 get
            // different labels. Any other type leaves the list unchanged.
            switch (tbmType) {
                case "TBM_TY":
                    items.clear();
                    SpinnerData d1 = new SpinnerData("D000", "同步注浆量");
                    items.add(d1);
                    SpinnerData d2 = new SpinnerData("H000", "泡沫量");
                    items.add(d2);
                    SpinnerData d3 = new SpinnerData("I000", "膨润土量");
                    items.add(d3);
                    SpinnerData d4 = new SpinnerData("G000", "盾尾油脂量");
                    items.add(d4);
                    break;
                case "TBM_NS":
                    items.clear();
                    SpinnerData nsd1 = new SpinnerData("D000", "同步注浆量");
                    items.add(nsd1);
                    SpinnerData nsd2 = new SpinnerData("H000", "HBW密封油脂总量");
                    items.add(nsd2);
                    SpinnerData nsd3 = new SpinnerData("I000", "润滑油脂总量");
                    items.add(nsd3);
                    SpinnerData nsd4 = new SpinnerData("G000", "盾尾油脂量");
                    items.add(nsd4);
                    break;
            }
        } catch (Exception ex) {
        }

        // ArrayAdapter renders each SpinnerData row through its toString.
        ArrayAdapter<SpinnerData> adapter = new ArrayAdapter<SpinnerData>(getActivity(), R.layout.spinner_cailiao_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerItems.setAdapter(adapter);
        spinnerItems.setVisibility(View.VISIBLE);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list there is no selection, so no request is sent.
                if (spinnerItems.getSelectedItem() == null) return;
                // Each query value is appended as it stands. columnName is the value of the
                // selected SpinnerData, and tbmType is whatever init parsed, or null if parsing
                // failed before that point.
                Client.getInstance().get(getActivity(), getString(R.string.i_GetTbmMaterialConsumptionData) + "?lineId=" + CaiLiaoFragment.this.lineId + "&startRing=" + txtStartRing.getText().toString() + "&endRing=" + txtEndRing.getText().toString() + "&columnName=" + ((SpinnerData) spinnerItems.getSelectedItem()).getValue() + "&tbmType=" + tbmType, null, new ProgressJsonHttpResponseHandler(getActivity()) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // A true success flag passes the Data string to WebViewActivity with
                            // the function name setChartA and landscape orientation. A false flag
                            // shows a failure toast, and a missing key or other exception shows
                            // its message instead.
                            if (response.getBoolean("success")) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("functionName", "setChartA");
                                intent.putExtra("data", response.getString("Data"));
                                intent.putExtra("orientation", "landscape");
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

    /**
     * Set in init and read when the search request is built.
     */
    String tbmType = null;
}
