/*
 * Shows a JSON record as nineteen readings: a total, I000, and six groups, I1xx to I6xx. Each
 * group holds a pressure in bar, a flow in L/Min and a volume in L, and every value is passed
 * through DecimalUtil.ConvertToDecimal with two decimals. onCreateView binds the views, and
 * loadData, which overrides BaseFragment's hook, fills them. onResume redraws lastDataString when
 * the per-user isUpdateOverview setting is false.
 */
package net.solsaro.android.talos.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.util.DecimalUtil;

import org.json.JSONObject;

public class PengRunTuFragment extends BaseFragment {

    private TextView I000;
    private TextView I101;
    private TextView I102;
    private TextView I103;
    private TextView I201;
    private TextView I202;
    private TextView I203;
    private TextView I301;
    private TextView I302;
    private TextView I303;
    private TextView I401;
    private TextView I402;
    private TextView I403;
    private TextView I501;
    private TextView I502;
    private TextView I503;
    private TextView I601;
    private TextView I602;
    private TextView I603;
    /**
     * Payload kept for redisplay in onResume. It stays null until setLastDataString is called.
     */
    private String lastDataString;

    public void setLastDataString(String lastDataString) {
        this.lastDataString = lastDataString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pengruntu, container, false);
        I000 = (TextView)view.findViewById(R.id.I000);
        I101 = (TextView)view.findViewById(R.id.I101);
        I102 = (TextView)view.findViewById(R.id.I102);
        I103 = (TextView)view.findViewById(R.id.I103);
        I201 = (TextView)view.findViewById(R.id.I201);
        I202 = (TextView)view.findViewById(R.id.I202);
        I203 = (TextView)view.findViewById(R.id.I203);
        I301 = (TextView)view.findViewById(R.id.I301);
        I302 = (TextView)view.findViewById(R.id.I302);
        I303 = (TextView)view.findViewById(R.id.I303);
        I401 = (TextView)view.findViewById(R.id.I401);
        I402 = (TextView)view.findViewById(R.id.I402);
        I403 = (TextView)view.findViewById(R.id.I403);
        I501 = (TextView)view.findViewById(R.id.I501);
        I502 = (TextView)view.findViewById(R.id.I502);
        I503 = (TextView)view.findViewById(R.id.I503);
        I601 = (TextView)view.findViewById(R.id.I601);
        I602 = (TextView)view.findViewById(R.id.I602);
        I603 = (TextView)view.findViewById(R.id.I603);
        return view;
    }

    @Override
    public void onResume() {
        // The file name comes from loginName in "CurrentUser", as in the other fragments, and a
        // missing key counts as true, meaning no redraw.
        boolean isUpdateOverview = getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser", getActivity().MODE_PRIVATE).getString("loginName", null), getActivity().MODE_PRIVATE).
                getBoolean("isUpdateOverview", true);
        if( ! isUpdateOverview)//不实时更新时显示上次的数据
        {
            loadData(lastDataString);
        }
        super.onResume();
    }

    /**
     * Unlike PaoMoFragment, this method does not check for empty values, so an empty string goes
     * straight to ConvertToDecimal.
     */
    @Override
    public void loadData(String dataString)
    {
        //将接收到的数据进行解析
        try {
            // A null or malformed payload, a missing key, or views not yet bound all throw inside
            // the try. Views set before the failure keep their new text, and the rest keep the
            // old.
            JSONObject value = new JSONObject(dataString);
            I000.setText(DecimalUtil.ConvertToDecimal(value.getString("I000"), 2,"m³"));
            I101.setText(DecimalUtil.ConvertToDecimal(value.getString("I101"), 2,"bar"));
            I102.setText(DecimalUtil.ConvertToDecimal(value.getString("I102"), 2,"L/Min"));
            I103.setText(DecimalUtil.ConvertToDecimal(value.getString("I103"), 2,"L"));
            I201.setText(DecimalUtil.ConvertToDecimal(value.getString("I201"), 2,"bar"));
            I202.setText(DecimalUtil.ConvertToDecimal(value.getString("I202"), 2,"L/Min"));
            I203.setText(DecimalUtil.ConvertToDecimal(value.getString("I203"), 2,"L"));
            I301.setText(DecimalUtil.ConvertToDecimal(value.getString("I301"), 2,"bar"));
            I302.setText(DecimalUtil.ConvertToDecimal(value.getString("I302"), 2,"L/Min"));
            I303.setText(DecimalUtil.ConvertToDecimal(value.getString("I303"), 2,"L"));
            I401.setText(DecimalUtil.ConvertToDecimal(value.getString("I401"), 2,"bar"));
            I402.setText(DecimalUtil.ConvertToDecimal(value.getString("I402"), 2,"L/Min"));
            I403.setText(DecimalUtil.ConvertToDecimal(value.getString("I403"), 2,"L"));
            I501.setText(DecimalUtil.ConvertToDecimal(value.getString("I501"), 2,"bar"));
            I502.setText(DecimalUtil.ConvertToDecimal(value.getString("I502"), 2,"L/Min"));
            I503.setText(DecimalUtil.ConvertToDecimal(value.getString("I503"), 2,"L"));
            I601.setText(DecimalUtil.ConvertToDecimal(value.getString("I601"), 2,"bar"));
            I602.setText(DecimalUtil.ConvertToDecimal(value.getString("I602"), 2,"L/Min"));
            I603.setText(DecimalUtil.ConvertToDecimal(value.getString("I603"), 2,"L"));
        }
        catch (Exception e)
        {
            // The failure is logged under this fragment's name and not rethrown, so onResume
            // continues to super.onResume().
            Log.e("PengRunTuFragment",e.getMessage());
        }
    }
}
