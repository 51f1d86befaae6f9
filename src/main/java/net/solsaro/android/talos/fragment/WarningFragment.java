/*
 * Searches warning records for a line within a date range and an optional parameter, and lists
 * them with each value colour-coded against its thresholds. init, run from onCreateView, loads the
 * selectable parameters into the spinner, prefills the range with the ten days up to now and makes
 * both date fields open a picker. The search button builds its query from lineId, both date texts
 * and the selected parameter. It then rebuilds the warnings list from the response and attaches a
 * WarningAdapter, whose getView fills each row and picks the value's background colour.
 */
package net.solsaro.android.talos.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.custom.DateTimePickDialogUtil;
import net.solsaro.android.talos.dto.SpinnerData;
import net.solsaro.android.talos.dto.Warning;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实时预警
 */
public class WarningFragment extends BaseFragment {
    private String lastDataString;
    /**
     * Needed before onCreateView, since init already sends it in the parameter request, and read
     * again on every search.
     */
    private String lineId;
    private Spinner spinnerItems;
    private EditText txtBeginDate;
    private EditText txtEndDate;
    private Button btnSearch;
    private ListView listWarning;
    /**
     * Spinner entries. After init, index 0 is the catch-all entry with value 0, and the search
     * falls back to it when nothing is selected.
     */
    private List<SpinnerData> items = new ArrayList<>();
    /**
     * Backing list of the current WarningAdapter, cleared and refilled on each search.
     */
    private List<Warning> warnings = new ArrayList<>();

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
        View view = inflater.inflate(R.layout.fragment_warning, container, false);
        spinnerItems = (Spinner) view.findViewById(R.id.items);
        txtBeginDate = (EditText) view.findViewById(R.id.txtBeginDate);
        txtEndDate = (EditText) view.findViewById(R.id.txtEndDate);
        btnSearch = (Button) view.findViewById(R.id.btnSearch);
        listWarning = (ListView) view.findViewById(R.id.listWarning);
        init();
        return view;
    }

    private void init() {
        // The list is a field that outlives the view, so clearing it first keeps entries from
        // doubling if the view is created again.
        items.clear();
        SpinnerData spinnerData = new SpinnerData("0", "全部参数");
        items.add(spinnerData);
        Client.getInstance().get(getActivity(), getString(R.string.i_GetTbmWaringParam) + "?lineId=" + lineId, null, new ProgressJsonHttpResponseHandler(getActivity()) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    boolean success = response.getBoolean("success");
                    if (success) {
                        // Parameters sit under Data.fieldItem, and each one's id and name are
                        // passed to SpinnerData.
                        JSONArray parameters = response.getJSONObject("Data").getJSONArray("fieldItem");
                        for (int i = 0; i < parameters.length(); i++) {
                            SpinnerData data = new SpinnerData(parameters.getJSONObject(i).getString("id"), parameters.getJSONObject(i).getString("name"));
                            items.add(data);
                        }

                        // The adapter is attached only after the request succeeds. Until then the
                        // spinner has no selected item, so the search uses items.get(0).
                        ArrayAdapter<SpinnerData> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_cailiao_item, items);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerItems.setAdapter(adapter);
                        spinnerItems.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getActivity(), "获取预警参数失败！", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The range runs from ten days before now to now, both formatted as year-month-day
        // hour:minute.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        Date endDate = calendar.getTime();
        txtEndDate.setText(formatter.format(endDate));

        // Calendar.DATE counts calendar days, so this steps back ten days and crosses month ends
        // as needed.
        calendar.add(Calendar.DATE, -10);
        txtBeginDate.setText(formatter.format(calendar.getTime()));

        txtBeginDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The picker is seeded with the current time, not with the field's text. Calendar
                // months are 0-based, hence the plus one, and parts are not zero-padded, so five
                // past nine is written 9:5.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(), calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
                dateTimePicKDialog.dateTimePicKDialog(txtBeginDate);
            }
        });

        txtEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(), calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
                // Same seeding as the begin field, with the chosen time written into the end
                // field.
                dateTimePicKDialog.dateTimePicKDialog(txtEndDate);
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Old results are cleared and detached before the request, so a failed or empty
                // search leaves the list blank.
                warnings.clear();
                listWarning.setAdapter(null);

                Client.getInstance().get(getActivity(), getString(R.string.i_GetWarningData) + "?lineId=" + lineId + "&begin=" + txtBeginDate.getText().toString() + "&end=" + txtEndDate.getText().toString() + "&item=" + ((SpinnerData) (spinnerItems.getSelectedItem() != null ? spinnerItems.getSelectedItem() : items.get(0))).getValue(), null, new ProgressJsonHttpResponseHandler(getActivity()) {
                    @Override
                    public void success(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                JSONArray data = response.getJSONArray("Data");

                                for (int i = 0; i < data.length(); i++) {
                                    // Each record must carry all eight keys. A missing key throws:
                                    // the catch shows a toast, records already added stay in the
                                    // list, and no adapter is set.
                                    JSONObject jsonData = data.getJSONObject(i);
                                    Warning warning = new Warning();
                                    warning.setName(jsonData.getString("name"));
                                    warning.setValue(jsonData.getString("val"));
                                    warning.setDateTime(jsonData.getString("dt"));
                                    warning.setRing(jsonData.getString("ring"));
                                    warning.setrMax(jsonData.getString("rMax"));
                                    warning.setrMin(jsonData.getString("rMin"));
                                    warning.setyMin(jsonData.getString("yMin"));
                                    warning.setyMax(jsonData.getString("yMax"));

                                    warnings.add(warning);

                                }

                                // An empty Data array gets its own message, separate from a failed
                                // request.
                                if (warnings.size() > 0) {
                                    WarningAdapter adapter = new WarningAdapter(getActivity(), R.layout.list_warning_item, warnings);
                                    listWarning.setAdapter(adapter);
                                } else {
                                    Toast.makeText(getActivity(), "暂无预警数据！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "查询预警数据失败！", Toast.LENGTH_LONG).show();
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
     * Row adapter over the warnings list. Each row shows the name, time, value and ring, plus the
     * yellow and red thresholds as min,max pairs.
     */
    public class WarningAdapter extends ArrayAdapter<Warning> {
        private int resource;

        public WarningAdapter(Context context, int resourceId, List<Warning> list) {
            super(context, resourceId, list);
            resource = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Warning item = getItem(position);
            View view;
            ViewHolder viewHolder;
            // Rows are recycled: a fresh view is inflated only when none is passed in, and its
            // child views are cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resource, null);
                viewHolder = new ViewHolder();
                viewHolder.txtItem = (TextView) view.findViewById(R.id.txtItem);
                viewHolder.txtTime = (TextView) view.findViewById(R.id.txtTime);
                viewHolder.txtValue = (TextView) view.findViewById(R.id.txtValue);
                viewHolder.txtRing = (TextView) view.findViewById(R.id.txtRing);
                viewHolder.txtYellow = (TextView) view.findViewById(R.id.txtYellow);
                viewHolder.txtRed = (TextView) view.findViewById(R.id.txtRed);

                view.setTag(viewHolder);

            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.txtItem.setText(item.getName());
            viewHolder.txtTime.setText(item.getDateTime());
            viewHolder.txtValue.setText(item.getValue());
            viewHolder.txtRing.setText(item.getRing());
            viewHolder.txtYellow.setText(item.getyMin() + "," + item.getyMax());
            viewHolder.txtRed.setText(item.getrMin() + "," + item.getrMax());
            // The reset is needed because a recycled row may still carry the colour of its
            // previous item.
            viewHolder.txtValue.setBackgroundColor(Color.TRANSPARENT);

            // Red when the value is at or beyond either red limit. Example with rMin 10, yMin 20,
            // yMax 80 and rMax 90: 5 and 95 turn red, 15 and 85 orange, and 50 stays transparent.
            // The value and thresholds are parsed as doubles, so a non-numeric string throws from
            // getView.
            if (Double.parseDouble(item.getValue()) <= Double.parseDouble(item.getrMin()) || Double.parseDouble(item.getValue()) >= Double.parseDouble(item.getrMax())) {
                viewHolder.txtValue.setBackgroundColor(Color.parseColor("#FF0000"));
            }
            // Orange when the value lies between a red limit and a yellow limit. This check runs
            // second, so it wins if both tests match.
            if ((Double.parseDouble(item.getValue()) > Double.parseDouble(item.getrMin()) && Double.parseDouble(item.getValue()) <= Double.parseDouble(item.getyMin())) ||
                    ((Double.parseDouble(item.getValue()) >= Double.parseDouble(item.getyMax()) && Double.parseDouble(item.getValue()) < Double.parseDouble(item.getrMax())))) {
                viewHolder.txtValue.setBackgroundColor(Color.parseColor("#FFA500"));
            }

            return view;
        }

        /**
         * Caches one row's text views so that recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView txtItem;
            TextView txtTime;
            TextView txtValue;
            TextView txtRing;
            TextView txtYellow;
            TextView txtRed;
        }
    }
}
