/*
 * Displays one flat JSON record of readings in seventeen text views, each value formatted to two
 * decimals with a fixed unit. onCreateView binds the views, and loadData, which overrides
 * BaseFragment's hook, fills them. onResume redraws from lastDataString when the per-user
 * isUpdateOverview setting is false, so setLastDataString must already have supplied a payload for
 * that redraw to show anything.
 */
package net.solsaro.android.talos.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.util.DecimalUtil;

import org.json.JSONObject;

public class OtherFragment extends BaseFragment {

    private TextView F001;
    private TextView F002;
    private TextView F003;
    private TextView F004;
    private TextView F005;
    private TextView F006;
    private TextView F008;
    private TextView L001;
    private TextView L201;
    private TextView L002;
    private TextView L202;
    private TextView L003;
    private TextView L203;
    private TextView L004;
    private TextView L204;
    private TextView L005;
    private TextView L205;
    /**
     * Payload kept for redisplay in onResume. It stays null until setLastDataString is called.
     */
    private String lastDataString;

    public void setLastDataString(String lastDataString) {
        this.lastDataString = lastDataString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other, container, false);
        F001 = (TextView)view.findViewById(R.id.F001);
        F002 = (TextView)view.findViewById(R.id.F002);
        F003 = (TextView)view.findViewById(R.id.F003);
        F004 = (TextView)view.findViewById(R.id.F004);
        F005 = (TextView)view.findViewById(R.id.F005);
        F006 = (TextView)view.findViewById(R.id.F006);
        F008 = (TextView)view.findViewById(R.id.F008);
        L001 = (TextView)view.findViewById(R.id.L001);
        L201 = (TextView)view.findViewById(R.id.L201);
        L002 = (TextView)view.findViewById(R.id.L002);
        L202 = (TextView)view.findViewById(R.id.L202);
        L003 = (TextView)view.findViewById(R.id.L003);
        L203 = (TextView)view.findViewById(R.id.L203);
        L004 = (TextView)view.findViewById(R.id.L004);
        L204 = (TextView)view.findViewById(R.id.L204);
        L005 = (TextView)view.findViewById(R.id.L005);
        L205 = (TextView)view.findViewById(R.id.L205);
        return view;
    }

    @Override
    public void onResume() {
        // Reads the per-user setting the same way MyFragment does: loginName from "CurrentUser"
        // names the file. A missing key counts as true, which means no redraw happens here.
        boolean isUpdateOverview = getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser", getActivity().MODE_PRIVATE).getString("loginName", null), getActivity().MODE_PRIVATE).
                            getBoolean("isUpdateOverview", true);
        if( ! isUpdateOverview)//不实时更新时显示上次的数据
        {
            loadData(lastDataString);
        }
        super.onResume();
    }

    /**
     * Parses dataString and writes each key's value through DecimalUtil.ConvertToDecimal with
     * precision 2 and the unit given. Each JSON key maps one-to-one to the view of the same name.
     */
    @Override
    public void loadData(String dataString)
    {
        //将接收到的数据进行解析
        try {
            // Any of these throws inside the try: a null or malformed string, a key that getString
            // cannot find, or a call before onCreateView has bound the views. Views written before
            // the failure keep their new text and the rest keep the old. The exception is
            // swallowed without logging.
            JSONObject value = new JSONObject(dataString);
            F001.setText(DecimalUtil.ConvertToDecimal(value.getString("F001"), 2,"rpm"));
            F002.setText(DecimalUtil.ConvertToDecimal(value.getString("F002"), 2,"KN·m"));
            F003.setText(DecimalUtil.ConvertToDecimal(value.getString("F003"), 2,"bar"));
            F004.setText(DecimalUtil.ConvertToDecimal(value.getString("F004"), 2,"bar"));
            F005.setText(DecimalUtil.ConvertToDecimal(value.getString("F005"), 2,"bar"));
            F006.setText(DecimalUtil.ConvertToDecimal(value.getString("F006"), 2,"mm"));
            F008.setText(DecimalUtil.ConvertToDecimal(value.getString("F008"), 2,"℃"));
            L001.setText(DecimalUtil.ConvertToDecimal(value.getString("L001"), 2,"Vol. %"));
            L201.setText(DecimalUtil.ConvertToDecimal(value.getString("L201"), 2,"Vol. %"));
            L002.setText(DecimalUtil.ConvertToDecimal(value.getString("L002"), 2,"ppm"));
            L202.setText(DecimalUtil.ConvertToDecimal(value.getString("L202"), 2,"ppm"));
            L003.setText(DecimalUtil.ConvertToDecimal(value.getString("L003"), 2,"Vol. %"));
            L203.setText(DecimalUtil.ConvertToDecimal(value.getString("L203"), 2,"Vol. %"));
            L004.setText(DecimalUtil.ConvertToDecimal(value.getString("L004"), 2,"Vol. %"));
            L204.setText(DecimalUtil.ConvertToDecimal(value.getString("L204"), 2,"Vol. %"));
            L005.setText(DecimalUtil.ConvertToDecimal(value.getString("L005"), 2,"ppm"));
            L205.setText(DecimalUtil.ConvertToDecimal(value.getString("L205"), 2,"ppm"));
        }
        catch (Exception e)
        {

        }
    }
}
