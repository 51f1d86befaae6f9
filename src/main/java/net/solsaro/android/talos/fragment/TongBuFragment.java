/*
 * Shows eleven values from a data JSON object in a fixed set of text views, each formatted to two
 * decimals with a unit. onCreateView only binds the views. The values are filled by loadData,
 * which onResume calls with the stored last data string when the user's preferences say the
 * overview settings are unchanged.
 */
package net.solsaro.android.talos.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.util.DecimalUtil;

import org.json.JSONObject;

/**
 * 同步数据
 */
public class TongBuFragment extends BaseFragment {
    private TextView D108;
    private TextView D208;
    private TextView D102;
    private TextView D202;
    private TextView D106;
    private TextView D206;
    private TextView D104;
    private TextView D204;
    private TextView D000;
    private TextView D001;
    private TextView D002;

    /**
     * Cached JSON that onResume replays when the settings are unchanged.
     */
    private String lastDataString;

    public void setLastDataString(String lastDataString){
        this.lastDataString = lastDataString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_tongbu, container, false);
        D108 = (TextView)view.findViewById(R.id.D108);
        D208 = (TextView)view.findViewById(R.id.D208);
        D102 = (TextView)view.findViewById(R.id.D102);
        D202 = (TextView)view.findViewById(R.id.D202);
        D106 = (TextView)view.findViewById(R.id.D106);
        D206 = (TextView)view.findViewById(R.id.D206);
        D104 = (TextView)view.findViewById(R.id.D104);
        D204 = (TextView)view.findViewById(R.id.D204);
        D000 = (TextView)view.findViewById(R.id.D000);
        D001 = (TextView)view.findViewById(R.id.D001);
        D002 = (TextView)view.findViewById(R.id.D002);
        return view;
    }

    @Override
    public void onResume() {
        // The per-user preference file is named after the login name stored under CurrentUser, so
        // the flag is kept separately for each user.
        SharedPreferences currentUserPreference = getActivity().getSharedPreferences("CurrentUser", getActivity().MODE_PRIVATE);
        String userName = currentUserPreference.getString("loginName", null);
        SharedPreferences preferences = getActivity().getSharedPreferences(userName, getActivity().MODE_PRIVATE);
        // Defaults to true, so a user with no stored flag gets no replay here.
        boolean isUpdate = preferences.getBoolean("isUpdateOverview", true);
        if(isUpdate==false){
            //为false表示设置未修改，直接显示上次的数据
            loadData(lastDataString);
        }

        super.onResume();
    }

    @Override
    public void loadData(String jsonString){
        // A missing key or bad JSON stops the updates at that point and the exception is
        // swallowed, so views already set show the new values while the rest keep their old text.
        try{
            JSONObject jsonData = new JSONObject(jsonString);
            // Keys D1xx and D00x get the m³ unit and keys D2xx get bar, all at two decimals.
            D108.setText(DecimalUtil.ConvertToDecimal(jsonData.getString("D108"), 2, "m³"));
            D208.setText(DecimalUtil.ConvertToDecimal(jsonData.getString("D208"), 2, "bar"));
            D102.setText(DecimalUtil.ConvertToDecimal(jsonData.getString("D102"), 2, "m³"));
            D202.setText(DecimalUtil.ConvertToDecimal(jsonData.getString("D202"), 2, "bar"));
            D106.setText(DecimalUtil.ConvertToDecimal(jsonData.getString("D106"), 2, "m³"));
            D206.setText(DecimalUtil.ConvertToDecimal(jsonData.getString("D206"), 2, "bar"));
            D104.setText(DecimalUtil.ConvertToDecimal(jsonData.getString("D104"), 2, "m³"));
            D204.setText(DecimalUtil.ConvertToDecimal(jsonData.getString("D204"), 2, "bar"));
            D000.setText(DecimalUtil.ConvertToDecimal(jsonData.getString("D000"), 2, "m³"));
            D001.setText(DecimalUtil.ConvertToDecimal(jsonData.getString("D001"), 2, "m³"));
            D002.setText(DecimalUtil.ConvertToDecimal(jsonData.getString("D002"), 2, "m³"));
        }catch (Exception ex){
        }

    }
}
