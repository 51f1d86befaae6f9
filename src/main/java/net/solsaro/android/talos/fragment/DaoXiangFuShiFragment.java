/*
 * Feeds a GuidingGraph view with the latest data record and a plan value fetched from the server.
 * loadData takes the mileage from the record's J001 and, only when isCreate is true, requests
 * GetTbmPlan for the set lineId and that mileage. On success the graph gets the raw record and the
 * response's Data string, then is redrawn. onResume replays the record from setLastDataString when
 * the user's isUpdateOverview preference is false.
 */
package net.solsaro.android.talos.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.custom.GuidingGraph;
import net.solsaro.android.talos.http.Client;

import org.apache.http.Header;
import org.json.JSONObject;

public class DaoXiangFuShiFragment extends BaseFragment {

    private GuidingGraph guidingGraph;

    private String lastDataString; //最新数据

    public void setLastDataString(String lastDataString) {
        this.lastDataString = lastDataString;
    }
    /**
     * Must be set before loadData runs; otherwise string concatenation puts the text null into the
     * query.
     */
    private String lineId;

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    private String mileage="";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daoxiangfushi, container, false);
        guidingGraph=(GuidingGraph)view.findViewById(R.id.guidingGraph);
        return view;
    }
    @Override
    public void onResume() {
        // The preference file is named by the CurrentUser loginName, and a missing flag counts as
        // true, so nothing is replayed.
        SharedPreferences userInfo = getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser", getActivity().MODE_PRIVATE).getString("loginName", null), getActivity().MODE_PRIVATE);
        boolean isUpdateOverview = userInfo.getBoolean("isUpdateOverview", true);
        if(!isUpdateOverview) {
            loadData(lastDataString);
        }
        super.onResume();
    }

    @Override
    public void loadData(String data){
        try {
            // A parse failure or a missing J001 is swallowed here, leaving the graph unchanged.
            JSONObject dataObject=new JSONObject(data);
            mileage=dataObject.getString("J001");
            if (isCreate) {
                loadTbmPlan(mileage, data);
            }
        }catch (Exception ex){
        }
    }


    private void loadTbmPlan(String mileage, final String data){

        Client.getInstance().get(getActivity(),getString(R.string.i_GetTbmPlan)+"?lineid="+lineId+"&mileage="+mileage,null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.getBoolean("success")){
                        // Both values are set before invalidate so the next draw sees them
                        // together; a false success flag only shows a toast and keeps the old
                        // drawing.
                        guidingGraph.setLastData(data);
                        guidingGraph.setMileage(response.getString("Data"));
                        guidingGraph.invalidate();
                    }else
                    {
                        Toast.makeText(getActivity(), "获取里程失败", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }});
    }
}
