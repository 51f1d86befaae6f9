/*
 * Drives a GuidingGraphP view the same way the GuidingGraph fragment drives its view: loadData
 * reads the mileage from J001 and, when isCreate is true, sends the same GetTbmPlan request with
 * lineid and mileage. A successful reply gives the graph the raw record and the response's Data
 * string and triggers a redraw. onResume replays the record stored by setLastDataString when the
 * user's isUpdateOverview flag is false.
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
import net.solsaro.android.talos.custom.GuidingGraphP;
import net.solsaro.android.talos.http.Client;

import org.apache.http.Header;
import org.json.JSONObject;

public class DaoXiangPouMian extends BaseFragment {

    private GuidingGraphP guidingGraphP;


    private String lastDataString; //最新数据
    /**
     * Read only when building the request URL, so it must be set beforehand or the query carries
     * the text null.
     */
    private String lineId;
    private String mileage="";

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
        View view = inflater.inflate(R.layout.fragment_daoxiangpoumian, container, false);
        guidingGraphP=(GuidingGraphP)view.findViewById(R.id.guidingGraphP);
        return view;
    }
    @Override
    public void onResume() {
        // The preference file name comes from loginName in the CurrentUser file; an absent
        // isUpdateOverview defaults to true and skips the replay.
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
            // An exception from parsing or from a missing J001 is caught and ignored, so no
            // request is sent.
            JSONObject dataObject=new JSONObject(data);
            mileage=dataObject.getString("J001");
            if (isCreate) {
                loadPoumianData(mileage, data);
            }
        }catch (Exception ex){
        }
    }


    private void loadPoumianData(String mileage, final String data){
        Client.getInstance().get(getActivity(),getString(R.string.i_GetTbmPlan)+"?lineid="+lineId+"&mileage="+mileage,null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.getBoolean("success")){
                        // The record and plan string are stored before invalidate so the redraw
                        // uses both; on a false success flag the graph keeps its previous content.
                        guidingGraphP.setLastData(data);
                        guidingGraphP.setMileage(response.getString("Data"));
                        guidingGraphP.invalidate();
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
