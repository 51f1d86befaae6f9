/*
 * Shows a list of line records, with a filter by state code and a count of records per state.
 * onResume binds UpdateOverviewService through the application context. It then either starts the
 * service or, when the per-user flag isUpdateOverview is false, fetches the data once itself
 * through loadOverview. Both data paths store an unfiltered copy in allOverviews. They then filter
 * it into overviews by currentSelectedTab and refresh the four count circles. Clicking one of the
 * four tab containers filters allOverviews again and installs a new adapter. onPause stops and
 * unbinds the service, so each resume binds again.
 */
package net.solsaro.android.talos.fragment;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.activity.DataMonitorDetailActivity;
import net.solsaro.android.talos.activity.TalosApplication;
import net.solsaro.android.talos.custom.DataMonitorCircle;
import net.solsaro.android.talos.dto.TbmLimitView;
import net.solsaro.android.talos.dto.TbmViewDataLimit;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;
import net.solsaro.android.talos.service.OnUpdateOverviewListener;
import net.solsaro.android.talos.service.UpdateOverviewService;
import net.solsaro.android.talos.util.DecimalUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * init must run in onCreateView before onResume, because onResume uses bindIntent, which init
 * creates.
 */
public class OverviewFragment extends Fragment {
    private ListView listOverview;
    /**
     * The list shown by the current adapter. It holds only the rows of the selected state, and its
     * contents are replaced in place with clear and addAll, so notifyDataSetChanged on an adapter
     * that wraps it sees the new rows.
     */
    private List<TbmViewDataLimit> overviews = new ArrayList<TbmViewDataLimit>();
    /**
     * The unfiltered rows from the latest fetch or service push. Each arrival replaces it with a
     * fresh copy, and tab clicks filter from it.
     */
    private List<TbmViewDataLimit> allOverviews = new ArrayList<TbmViewDataLimit>();

    /**
     * One container per state tab. Exactly one is drawn with the selected background after a
     * click.
     */
    private LinearLayout linear_working,linear_finish,linear_no,linear_all;
    /**
     * Count badges for working, finished, not-started and all rows, in that order, matching the
     * containers above.
     */
    private DataMonitorCircle circleWorking,circleFinish,circleNo,circleAll;

    /**
     * State code of the active tab: "1", "2", "0", or "99" for all rows. It starts at "1" and is
     * applied again after every data arrival, so a refresh keeps the user's filter.
     */
    private String currentSelectedTab = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_overview, container, false);
        init(view);
        return view;
    }

    /**
     * Looks up the tab, circle and list views, wires the four tab click handlers and builds the
     * intent that onResume and onPause use for the service.
     */
    private void init(View view) {
        listOverview = (ListView) view.findViewById(R.id.listOverview);
        linear_working = (LinearLayout) view.findViewById(R.id.linear_working);
        linear_finish = (LinearLayout) view.findViewById(R.id.linear_finish);
        linear_no = (LinearLayout) view.findViewById(R.id.linear_no);
        linear_all = (LinearLayout) view.findViewById(R.id.linear_all);

        circleWorking = (DataMonitorCircle) view.findViewById(R.id.circleWorking);
        circleFinish = (DataMonitorCircle) view.findViewById(R.id.circleFinish);
        circleNo = (DataMonitorCircle) view.findViewById(R.id.circleNo);
        circleAll = (DataMonitorCircle) view.findViewById(R.id.circleAll);

        // Each tab handler follows the same order: record the code, reset all backgrounds,
        // highlight the clicked one, refilter, then set a new adapter. Resetting before
        // highlighting matters, because the reset would otherwise undo the highlight.
        linear_working.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSelectedTab = "1";
                resetContainerBackground();
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_selected));
                // Filtering starts from allOverviews, not overviews, because overviews already
                // holds only the previous tab's subset. Filtering that subset would drop every row
                // of the other states.
                setOverviewListDataSet("1", allOverviews);
                // The new adapter wraps the same overviews list that setOverviewListDataSet has
                // just refilled.
                TbmViewDataLimitAdapter adapter = new TbmViewDataLimitAdapter(getActivity(), R.layout.list_overview_item, overviews);
                listOverview.setAdapter(adapter);
            }
        });

        linear_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSelectedTab = "2";
                resetContainerBackground();
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_selected));
                setOverviewListDataSet("2", allOverviews);
                TbmViewDataLimitAdapter adapter = new TbmViewDataLimitAdapter(getActivity(), R.layout.list_overview_item, overviews);
                listOverview.setAdapter(adapter);
            }
        });

        linear_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" is the not-started state code, as the adapter's switch also treats it.
                currentSelectedTab = "0";
                resetContainerBackground();
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_selected));
                setOverviewListDataSet("0", allOverviews);
                TbmViewDataLimitAdapter adapter = new TbmViewDataLimitAdapter(getActivity(), R.layout.list_overview_item, overviews);
                listOverview.setAdapter(adapter);
            }
        });

        linear_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "99" is the code that setOverviewListDataSet treats as no filtering.
                currentSelectedTab = "99";
                resetContainerBackground();
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_selected));
                setOverviewListDataSet("99", allOverviews);
                TbmViewDataLimitAdapter adapter = new TbmViewDataLimitAdapter(getActivity(), R.layout.list_overview_item, overviews);
                listOverview.setAdapter(adapter);
            }
        });

        // One intent serves bindService, startService and stopService, so start, bind, stop and
        // unbind all address the same service.
        bindIntent = new Intent(getActivity(), UpdateOverviewService.class);
    }

    @Override
    public void onResume() {
        // The flag is read from a per-user preferences file. The file name is the loginName stored
        // in the CurrentUser file, and a missing flag counts as true.
        Log.e("onResume服务", "绑定服务");
        //读取配置文件获取是否从新获取数据
        boolean isUpdateOverview = getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).getString("loginName", null), Context.MODE_PRIVATE).getBoolean("isUpdateOverview", true);
        // Binding and unbinding both go through the application context, because Android requires
        // unbindService on the same Context that bound. BIND_AUTO_CREATE creates the service if it
        // is not already running.
        TalosApplication.getContext().bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
        // When the flag is true, the fragment makes no request of its own and relies on the
        // listener registered in onServiceConnected for data.
        if(isUpdateOverview) {
            TalosApplication.getContext().startService(bindIntent);
        }else{
            // Requests with lineState "99". The success handler then filters by currentSelectedTab
            // locally, so the first screen shows the "1" tab's rows.
            loadOverview("99");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.e("解绑服务", "解绑服务");
        Log.e("停止服务", "停止服务");
        // Stopping and unbinding here pair with the start and bind in onResume, so every
        // resume/pause cycle binds once and unbinds once.
        TalosApplication.getContext().stopService(bindIntent);
        TalosApplication.getContext().unbindService(connection);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 概览
     */
    private void loadOverview(final String lineState) {
        // Clears the shown rows and notifies the adapter before the request, so stale rows
        // disappear while it is in flight. The adapter is null until the first data has arrived.
        overviews.clear();
        if (listOverview.getAdapter() != null)
            ((TbmViewDataLimitAdapter) listOverview.getAdapter()).notifyDataSetChanged();
        // The URL is the endpoint string resource plus userid, taken from the per-user preferences
        // key "id" (empty string when absent), plus lineState.
        Client.getInstance().get(getActivity(), getString(R.string.i_main_overview_GetGridData) + "?userid=" + getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).getString("loginName", null), Context.MODE_PRIVATE).getString("id", "") + "&lineState=" + lineState, null, new ProgressJsonHttpResponseHandler(getActivity()) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A false success flag skips parsing and shows the server's message instead.
                    if (response.getBoolean("success")) {
                        JSONArray jsonArray = response.getJSONArray("Data");
                        // Each element of Data becomes one record. getString and getBoolean throw
                        // JSONException when a key is missing, and the catch below turns that into
                        // a toast. The rows added so far stay in overviews, while allOverviews,
                        // the counts and the adapter are left as they were.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            TbmViewDataLimit vdl = new TbmViewDataLimit();
                            vdl.setId(object.getString("Id"));
                            vdl.setCnvtColor(object.getString("CnvtColor"));
                            vdl.setAbnormal(object.getBoolean("IsAbnormal"));
                            vdl.setB001(object.getString("B001"));
                            vdl.setB002(object.getString("B002"));
                            vdl.setB004(object.getString("B004"));
                            vdl.setB006(object.getString("B006"));
                            vdl.setBgColor(object.getString("BgColor"));
                            vdl.setCityId(object.getString("CityId"));
                            vdl.setEarthAvg(object.getString("EarthAvg"));
                            vdl.setEarthMax(object.getString("EarthMax"));
                            vdl.setEarthMin(object.getString("EarthMin"));
                            vdl.setGroutingA(object.getString("GroutingA"));
                            vdl.setGroutingB(object.getString("GroutingB"));
                            vdl.setGroutingC(object.getString("GroutingC"));
                            vdl.setGroutingD(object.getString("GroutingD"));
                            vdl.setGroutingTotal(object.getString("GroutingTotal"));
                            vdl.setLineCode(object.getString("LineCode"));
                            vdl.setLineName(object.getString("LineName"));
                            vdl.setLineStateCode(object.getString("LineStateCode"));
                            vdl.setLineStateName(object.getString("LineStateName"));
                            vdl.setProjectName(object.getString("ProjectName"));
                            vdl.setRingNum(object.getString("RingNum"));
                            vdl.setRingTotal(object.getString("RingTotal"));
                            vdl.setSectionName(object.getString("SectionName"));
                            vdl.setStateBgColor(object.getString("StateBgColor"));
                            vdl.setTransfersDate(object.getString("TransfersDate"));
                            vdl.setUserId(object.getString("UserId"));
                            vdl.setWorkStateCode(object.getString("WorkStateCode"));
                            vdl.setWorkStateName(object.getString("WorkStateName"));
                            vdl.setJ411(object.getString("J411"));
                            vdl.setJ411Color(object.getString("J411Color"));
                            vdl.setJ412(object.getString("J412"));
                            vdl.setJ412Color(object.getString("J412Color"));
                            vdl.setJ421(object.getString("J421"));
                            vdl.setJ421Color(object.getString("J421Color"));
                            vdl.setJ422(object.getString("J422"));
                            vdl.setJ422Color(object.getString("J422Color"));

                            // isNull is true for both a missing key and a JSON null. In either
                            // case setTbmLimitList is not called, and the record keeps its default
                            // list.
                            if(!object.isNull("TbmLimitList")) {
                                JSONArray tbmarr =  object.getJSONArray("TbmLimitList");
                                List<TbmLimitView> lists = new ArrayList<TbmLimitView>();
                                for(int j = 0; j < tbmarr.length(); j++) {
                                    JSONObject tbmObj = tbmarr.getJSONObject(j);
                                    TbmLimitView limitView = new TbmLimitView();
                                    limitView.setLineId(tbmObj.getString("LineId"));
                                    limitView.setSectionName(tbmObj.getString("SectionName"));
                                    limitView.setAtEnd(tbmObj.getBoolean("AtEnd"));
                                    limitView.setBeginRing(tbmObj.getInt("BeginRing"));
                                    limitView.setCityId(tbmObj.getString("CityId"));
                                    limitView.setEndRing(tbmObj.getInt("EndRing"));
                                    limitView.setFieldCode(tbmObj.getString("FieldCode"));
                                    limitView.setFieldId(tbmObj.getString("FieldId"));
                                    limitView.setFieldName(tbmObj.getString("FieldName"));
                                    limitView.setLineCode(tbmObj.getString("LineCode"));
                                    limitView.setLineFlag(tbmObj.getString("LineFlag"));
                                    limitView.setLineName(tbmObj.getString("LineName"));
                                    limitView.setProjectId(tbmObj.getString("ProjectId"));
                                    limitView.setProjectName(tbmObj.getString("ProjectName"));
                                    limitView.setProvinceId(tbmObj.getString("ProvinceId"));
                                    limitView.setRedMax(tbmObj.getString("RedMax"));
                                    limitView.setRedMin(tbmObj.getString("RedMin"));
                                    limitView.setSectionId(tbmObj.getString("LineId"));
                                    limitView.setYellowMax(tbmObj.getString("YellowMax"));
                                    limitView.setYellowMin(tbmObj.getString("YellowMin"));
                                    lists.add(limitView);
                                }
                                vdl.setTbmLimitList(lists);
                            }
                            overviews.add(vdl);
                        }
                        // The copy must be taken before filtering. setOverviewListDataSet next
                        // rewrites overviews in place, and an alias would leave allOverviews
                        // holding only the filtered subset.
                        allOverviews = new ArrayList<TbmViewDataLimit>(overviews);
                        // Counts are taken here, while overviews still holds every state.
                        initTopText(overviews);
                        // overviews is both the source and the target. This works because
                        // setOverviewListDataSet collects the kept rows into a new list before
                        // clearing.
                        setOverviewListDataSet(currentSelectedTab, overviews);
                        TbmViewDataLimitAdapter adapter = new TbmViewDataLimitAdapter(getActivity(), R.layout.list_overview_item, overviews);
                        listOverview.setAdapter(adapter);
                    } else {
                        // Prefers msg and falls back to Message when msg is empty. A missing msg
                        // key throws and lands in the catch below.
                        Toast.makeText(getActivity(), response.getString("msg").length() > 0 ? response.getString("msg") : response.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Rewrites overviews in place to the rows whose LineStateCode equals linestate, or to every
     * row for "99". Example: states [1,2,1,0] with "1" leave rows 0 and 2. Every row needs a
     * non-null LineStateCode, since equals is called on it.
     */
    private void setOverviewListDataSet(String linestate, List<TbmViewDataLimit> results) {
        if(linestate.equals("99")) {
            // copy first: results may be the same list as overviews
            List<TbmViewDataLimit> all = new ArrayList<TbmViewDataLimit>(results);
            overviews.clear();
            overviews.addAll(all);
        } else {
            List<TbmViewDataLimit> list = new ArrayList<TbmViewDataLimit>();
            for (int j = 0; j < results.size(); j++)
            {
                if(results.get(j).getLineStateCode().equals(linestate)) {
                    list.add(results.get(j));
                }
            }
            // Clearing only after the loop lets results alias overviews safely.
            overviews.clear();
            overviews.addAll(list);
        }
    }

    /**
     * Counts states "1", "2" and "0" in three passes that reuse one scratch list. The total is the
     * plain size, so codes outside these three count only toward it. Example: states [1,1,2,0,5]
     * give 2, 1, 1 and 5. Each circle gets a fixed fill colour and is invalidated so it redraws.
     */
    private void initTopText(List<TbmViewDataLimit> results) {
        List<TbmViewDataLimit> listWorking = new ArrayList<TbmViewDataLimit>();
        for (int j = 0; j < results.size(); j++)
        {
            if(results.get(j).getLineStateCode().equals("1")) {
                listWorking.add(results.get(j));
            }
        }
        int workingSize = listWorking.size();
        circleWorking.setText(String.valueOf(workingSize));
        circleWorking.setFillColor("#008000");
        circleWorking.invalidate();

        // Emptied so the next pass counts only its own state.
        listWorking.clear();

        for (int j = 0; j < results.size(); j++)
        {
            if(results.get(j).getLineStateCode().equals("2")) {
                listWorking.add(results.get(j));
            }
        }
        workingSize = listWorking.size();
        circleFinish.setText(String.valueOf(workingSize));
        circleFinish.setFillColor("#0000FF");
        circleFinish.invalidate();

        listWorking.clear();

        for (int j = 0; j < results.size(); j++)
        {
            if(results.get(j).getLineStateCode().equals("0")) {
                listWorking.add(results.get(j));
            }
        }
        workingSize = listWorking.size();
        circleNo.setText(String.valueOf(workingSize));
        circleNo.setFillColor("#999999");
        circleNo.invalidate();

        listWorking.clear();

        // The total includes rows of any state code, not only the three counted above.
        workingSize = results.size();
        circleAll.setText(String.valueOf(workingSize));
        circleAll.setFillColor("#9966FF");
        circleAll.invalidate();
    }

    /**
     * Puts all four tabs back to unselected. The click handler then highlights only the clicked
     * container.
     */
    private void resetContainerBackground(){
        linear_working.setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_unselected));
        linear_finish.setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_unselected));
        linear_no.setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_unselected));
        linear_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_unselected));
    }

    /**
     * Renders each record into list_overview_item, using a ViewHolder cached in the view tag. It
     * also sets a fresh click listener on every bind.
     */
    public class TbmViewDataLimitAdapter extends ArrayAdapter<TbmViewDataLimit> {
        private int resourceId;

        public TbmViewDataLimitAdapter(Context context, int textViewResourceId, List<TbmViewDataLimit> objects) {
            super(context, textViewResourceId, objects);
            // Kept so getView can inflate the same row layout that was passed to the superclass.
            resourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TbmViewDataLimit tbmViewDataLimit = getItem(position);
            View view;
            ViewHolder viewHolder;
            // Rows are recycled, so every branch below must set each attribute it touches:
            // visibility, text colour and backgrounds. A reused row would otherwise keep the look
            // of the item it showed before.
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resourceId, null);
                viewHolder = new ViewHolder();
                viewHolder.overviewContainer = (LinearLayout) view.findViewById(R.id.overviewContainer);
                viewHolder.LineName = (TextView) view.findViewById(R.id.LineName);
                viewHolder.TransfersDate = (TextView) view.findViewById(R.id.TransfersDate);
                viewHolder.WorkStateName = (TextView) view.findViewById(R.id.WorkStateName);
                viewHolder.RingTotal = (TextView) view.findViewById(R.id.RingTotal);
                viewHolder.RingNum = (TextView) view.findViewById(R.id.RingNum);
                viewHolder.J411 = (TextView) view.findViewById(R.id.J411);
                viewHolder.J412 = (TextView) view.findViewById(R.id.J412);
                viewHolder.J421 = (TextView) view.findViewById(R.id.J421);
                viewHolder.J422 = (TextView) view.findViewById(R.id.J422);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            // The title is project, section and line name joined by dashes. Some states add a
            // suffix before it is set on the view.
            String linename = tbmViewDataLimit.getProjectName() + "-" + tbmViewDataLimit.getSectionName() + "-" + tbmViewDataLimit.getLineName();
            //系统假设状态  1-working  2-finish  0-no
            switch (tbmViewDataLimit.getLineStateCode()){
                // Not-started rows get a suffix, black text and a hidden detail container.
                case "0":
                    linename = linename + "(未开工)";
                    viewHolder.LineName.setTextColor(Color.parseColor("#000000"));
                    viewHolder.overviewContainer.setVisibility(View.GONE);
                    break;
                // Finished rows get a suffix, blue text and a hidden detail container.
                case "2":
                    linename = linename + "(贯通)";
                    viewHolder.LineName.setTextColor(Color.BLUE);
                    viewHolder.overviewContainer.setVisibility(View.GONE);
                    break;
                // "1" and any other code fall here and show the details. CnvtColor is parsed
                // without a guard, so it must be a colour string that Color.parseColor accepts.
                default:
                    viewHolder.LineName.setTextColor(Color.parseColor(tbmViewDataLimit.getCnvtColor()));
                    viewHolder.TransfersDate.setText(tbmViewDataLimit.getTransfersDate());
                    viewHolder.WorkStateName.setText(tbmViewDataLimit.getWorkStateName());
                    // An empty BgColor is skipped. A parse failure is logged, and the text then
                    // keeps whatever colour the recycled row had.
                    try {
                        if(tbmViewDataLimit.getBgColor().length() > 0)
                            viewHolder.WorkStateName.setTextColor(Color.parseColor(tbmViewDataLimit.getBgColor()));
                    }catch (Exception ex){
                        Log.e("OverviewFragment", ex.getMessage());
                    }
                    viewHolder.RingTotal.setText(tbmViewDataLimit.getRingTotal());
                    viewHolder.RingNum.setText(tbmViewDataLimit.getRingNum());
                    // When the conversion result is non-null, the check returns "" only when the
                    // result is already "", so the text equals the conversion result.
                    // DecimalUtil.ConvertToDecimal is called twice with the same arguments.
                    viewHolder.J411.setText(DecimalUtil.ConvertToDecimal(tbmViewDataLimit.getJ411(), 2, " mm").length() == 0 ? "" : DecimalUtil.ConvertToDecimal(tbmViewDataLimit.getJ411(), 2, " mm"));
                    viewHolder.J412.setText(DecimalUtil.ConvertToDecimal(tbmViewDataLimit.getJ412(), 2, " mm").length() == 0 ? "" : DecimalUtil.ConvertToDecimal(tbmViewDataLimit.getJ412(), 2, " mm"));
                    viewHolder.J421.setText(DecimalUtil.ConvertToDecimal(tbmViewDataLimit.getJ421(), 2, " mm").length() == 0 ? "" : DecimalUtil.ConvertToDecimal(tbmViewDataLimit.getJ421(), 2, " mm"));
                    viewHolder.J422.setText(DecimalUtil.ConvertToDecimal(tbmViewDataLimit.getJ422(), 2, " mm").length() == 0 ? "" : DecimalUtil.ConvertToDecimal(tbmViewDataLimit.getJ422(), 2, " mm"));
                    // The background comes from the colour code only when the raw value is
                    // non-empty: "1" gives yellow, "2" gives red, anything else white. An empty or
                    // null value is reset to white, which clears a colour left by a recycled row.
                    // The colour code must be non-null here, since it drives the switch.
                    if(tbmViewDataLimit.getJ411() != null && tbmViewDataLimit.getJ411().length() > 0){
                        //1-Yellow  2-Red
                        switch (tbmViewDataLimit.getJ411Color()){
                            case "1":
                                viewHolder.J411.setBackgroundColor(Color.YELLOW);
                                break;
                            case "2":
                                viewHolder.J411.setBackgroundColor(Color.RED);
                                break;
                            default:
                                viewHolder.J411.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                break;
                        }
                    } else {
                        viewHolder.J411.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                    if(tbmViewDataLimit.getJ412() != null && tbmViewDataLimit.getJ412().length() > 0){
                        switch (tbmViewDataLimit.getJ412Color()){
                            case "1":
                                viewHolder.J412.setBackgroundColor(Color.YELLOW);
                                break;
                            case "2":
                                viewHolder.J412.setBackgroundColor(Color.RED);
                                break;
                            default:
                                viewHolder.J412.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                break;
                        }
                    } else {
                        viewHolder.J412.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                    if(tbmViewDataLimit.getJ421() != null && tbmViewDataLimit.getJ421().length() > 0){
                        switch (tbmViewDataLimit.getJ421Color()){
                            case "1":
                                viewHolder.J421.setBackgroundColor(Color.YELLOW);
                                break;
                            case "2":
                                viewHolder.J421.setBackgroundColor(Color.RED);
                                break;
                            default:
                                viewHolder.J421.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                break;
                        }
                    } else {
                        viewHolder.J421.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                    if(tbmViewDataLimit.getJ422() != null && tbmViewDataLimit.getJ422().length() > 0){
                        switch (tbmViewDataLimit.getJ422Color()){
                            case "1":
                                viewHolder.J422.setBackgroundColor(Color.YELLOW);
                                break;
                            case "2":
                                viewHolder.J422.setBackgroundColor(Color.RED);
                                break;
                            default:
                                viewHolder.J422.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                break;
                        }
                    } else {
                        viewHolder.J422.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                    // The detail container is made visible only in this branch, undoing the GONE
                    // that the other states set.
                    viewHolder.overviewContainer.setVisibility(View.VISIBLE);
                    break;
            }

            // Set after the switch so the state suffix is included.
            viewHolder.LineName.setText(linename);

            // The listener is replaced on every bind, so a recycled row opens the item it now
            // shows. Only state "1" opens the detail screen, passing the record Id and the title
            // without its suffix.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //1-Working  2-Finish  0-No
                    if(tbmViewDataLimit.getLineStateCode().equals("1")) {
                        Intent intent = new Intent(getActivity(), DataMonitorDetailActivity.class);
                        intent.putExtra("lineId", tbmViewDataLimit.getId());
                        intent.putExtra("topText", tbmViewDataLimit.getProjectName() + "-" + tbmViewDataLimit.getSectionName() + "-" + tbmViewDataLimit.getLineName());
                        startActivity(intent);
                    }
                }
            });

            return view;
        }

        /**
         * Holds the row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            LinearLayout overviewContainer;
            TextView LineName;
            TextView TransfersDate;
            TextView WorkStateName;
            TextView RingTotal;
            TextView RingNum;
            TextView J411;
            TextView J412;
            TextView J421;
            TextView J422;
        }
    }

    private String getCommunicationColor(TbmViewDataLimit tbmViewDataLimit) {
        return tbmViewDataLimit.getLineStateCode().equals("2") ? "#0000FF" : tbmViewDataLimit.getLineStateCode().equals("0") ? tbmViewDataLimit.getLineStateName() : tbmViewDataLimit.getTransfersDate().length() > 0 ? tbmViewDataLimit.isAbnormal() ? "#FF0000" : "#008000" : "";
    }

    /**
     * Created in init and used by onResume and onPause for the service calls.
     */
    private Intent bindIntent;

    private UpdateOverviewService updateOverviewService;

    /**
     * The cast to UpdateOverviewBinder holds only when the service returns that binder type. The
     * listener registered on it is the service's path for delivering data to this fragment.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            UpdateOverviewService.UpdateOverviewBinder updateOverviewBinder = (UpdateOverviewService.UpdateOverviewBinder) iBinder;
            updateOverviewService = updateOverviewBinder.getService();
            updateOverviewService.setOnUpdateOverviewListener(new OnUpdateOverviewListener() {
                @Override
                public void OnUpdateOverview(List<TbmViewDataLimit> tbmViewDataLimits) {
                    // A copy, so the in-place rewrites of overviews below cannot change
                    // allOverviews.
                    allOverviews = new ArrayList<TbmViewDataLimit>(tbmViewDataLimits);
                    if(listOverview.getAdapter() != null){
                        // overviews is filled with the full push and then filtered in place to the
                        // current tab. An existing adapter already wraps overviews, so notifying
                        // it is enough.
                        overviews.clear();
                        overviews.addAll(tbmViewDataLimits);
                        setOverviewListDataSet(currentSelectedTab, overviews);
                        ((TbmViewDataLimitAdapter)listOverview.getAdapter()).notifyDataSetChanged();
                    } else {
                        overviews.clear();
                        overviews.addAll(tbmViewDataLimits);
                        setOverviewListDataSet(currentSelectedTab, overviews);
                        // No adapter exists yet, so one is created. It uses the application
                        // context, not the activity.
                        TbmViewDataLimitAdapter adapter = new TbmViewDataLimitAdapter(TalosApplication.getContext(), R.layout.list_overview_item, overviews);
                        listOverview.setAdapter(adapter);
                    }
                    // Counts come from the unfiltered copy, so they cover every state whatever tab
                    // is selected.
                    initTopText(allOverviews);
                }
            });
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
}
