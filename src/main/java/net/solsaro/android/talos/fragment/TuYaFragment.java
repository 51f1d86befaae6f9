/*
 * Shows nine values from a data JSON object as two-decimal readings with a bar unit, hiding any
 * whose value is an empty string. onCreateView binds the nine text views and loadData fills them.
 * onResume replays the stored last data string through loadData when the current user's
 * preferences flag the overview settings as unchanged. Visibility is recomputed on every load, so
 * a view hidden for an empty value reappears once a later load supplies one.
 */
package net.solsaro.android.talos.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.util.DecimalUtil;

import org.json.JSONObject;

public class TuYaFragment extends BaseFragment {
    private TextView A008;
    private TextView A002;
    private TextView A009;
    private TextView A007;
    private TextView A003;
    private TextView A006;
    private TextView A004;
    private TextView A001;
    private TextView A005;
    /**
     * Cached JSON used only by the onResume replay.
     */
    private String lastDataString;

    public void setLastDataString(String lastDataString){
        this.lastDataString = lastDataString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_tuya,container,false);
        A008 = (TextView)view.findViewById(R.id.A008);
        A002 = (TextView)view.findViewById(R.id.A002);
        A009 = (TextView)view.findViewById(R.id.A009);
        A007 = (TextView)view.findViewById(R.id.A007);
        A003 = (TextView)view.findViewById(R.id.A003);
        A006 = (TextView)view.findViewById(R.id.A006);
        A004 = (TextView)view.findViewById(R.id.A004);
        A001 = (TextView)view.findViewById(R.id.A001);
        A005 = (TextView)view.findViewById(R.id.A005);
        return view;
    }

    @Override
    public void onResume() {
        // Preferences are looked up in two steps: first the login name from CurrentUser, then a
        // file named after that user.
        SharedPreferences currentUserPreference = getActivity().getSharedPreferences("CurrentUser", getActivity().MODE_PRIVATE);
        String userName = currentUserPreference.getString("loginName", null);
        SharedPreferences preferences = getActivity().getSharedPreferences(userName, getActivity().MODE_PRIVATE);
        // A missing flag counts as true, which skips the replay.
        boolean isUpdate = preferences.getBoolean("isUpdateOverview", true);
        if(isUpdate==false){
            //为false表示设置未修改，直接显示上次的数据
            loadData(lastDataString);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void loadData(String jsonString){
        // Keys are read in order from A001 to A009. A missing key throws, so later views stay
        // visible with their previous text, and the error is only logged.
        try{
            JSONObject jsonObject = new JSONObject(jsonString);
            // Reset first, since an earlier load may have hidden some of these views.
            for (View aView : new View[]{A001, A002, A003, A004, A005, A006, A007, A008, A009})
                aView.setVisibility(View.VISIBLE);


            // An empty string hides the view. Any non-empty string is passed to the formatter with
            // two decimals and the bar unit. The same rule repeats for each key below.
            if(jsonObject.getString("A001").length() > 0)
                A001.setText(DecimalUtil.ConvertToDecimal(jsonObject.getString("A001"), 2, "bar"));
            else
                A001.setVisibility(View.GONE);


            if(jsonObject.getString("A002").length() > 0)
                A002.setText(DecimalUtil.ConvertToDecimal(jsonObject.getString("A002"), 2, "bar"));
            else
                A002.setVisibility(View.GONE);

            if(jsonObject.getString("A003").length() > 0)
                A003.setText(DecimalUtil.ConvertToDecimal(jsonObject.getString("A003"), 2, "bar"));
            else
                A003.setVisibility(View.GONE);


            if(jsonObject.getString("A004").length() > 0)
                A004.setText(DecimalUtil.ConvertToDecimal(jsonObject.getString("A004"), 2, "bar"));
            else
                A004.setVisibility(View.GONE);

            if(jsonObject.getString("A005").length() > 0)
                A005.setText(DecimalUtil.ConvertToDecimal(jsonObject.getString("A005"), 2, "bar"));
            else
                A005.setVisibility(View.GONE);


            if(jsonObject.getString("A006").length() > 0)
                A006.setText(DecimalUtil.ConvertToDecimal(jsonObject.getString("A006"), 2, "bar"));
            else
                A006.setVisibility(View.GONE);


            if(jsonObject.getString("A007").length() > 0)
                A007.setText(DecimalUtil.ConvertToDecimal(jsonObject.getString("A007"), 2, "bar"));
            else
                A007.setVisibility(View.GONE);


            if(jsonObject.getString("A008").length() > 0)
                A008.setText(DecimalUtil.ConvertToDecimal(jsonObject.getString("A008"), 2, "bar"));
            else
                A008.setVisibility(View.GONE);


            if(jsonObject.getString("A009").length() > 0)
                A009.setText(DecimalUtil.ConvertToDecimal(jsonObject.getString("A009"), 2, "bar"));
            else
                A009.setVisibility(View.GONE);

        }
        catch(Exception ex){
            Log.e("TuYaFragment",ex.getMessage());
        }
    }
}
