/*
 * Renders a JSON record into twenty-two text views, and an empty value blanks its view instead of
 * being formatted. H000 through H006 and H101 go through DecimalUtil.ConvertToDecimal with two
 * decimals and a unit. The pressures H201 to H801 get "bar" appended to the raw string. Each
 * H?02H?03 view joins two keys as "a/bL/Min". The lifecycle matches the other data fragments:
 * onCreateView binds the views, loadData fills them, and onResume redraws lastDataString only when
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

public class PaoMoFragment extends BaseFragment {

    private TextView H000;
    private TextView H001;
    private TextView H003;
    private TextView H005;
    private TextView H004;
    private TextView H006;
    private TextView H101;
    private TextView H102H103;
    private TextView H201;
    private TextView H202H203;
    private TextView H301;
    private TextView H302H303;
    private TextView H401;
    private TextView H402H403;
    private TextView H501;
    private TextView H502H503;
    private TextView H601;
    private TextView H602H603;
    private TextView H701;
    private TextView H702H703;
    private TextView H801;
    private TextView H802H803;
    /**
     * Payload kept for redisplay in onResume. It stays null until setLastDataString is called.
     */
    private String lastDataString;

    public void setLastDataString(String lastDataString) {
        this.lastDataString = lastDataString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paomo, container, false);
        H000 = (TextView)view.findViewById(R.id.H000);
        H001 = (TextView)view.findViewById(R.id.H001);
        H003 = (TextView)view.findViewById(R.id.H003);
        H005 = (TextView)view.findViewById(R.id.H005);
        H004 = (TextView)view.findViewById(R.id.H004);
        H006 = (TextView)view.findViewById(R.id.H006);
        H101 = (TextView)view.findViewById(R.id.H101);
        H102H103 = (TextView)view.findViewById(R.id.H102H103);
        H201 = (TextView)view.findViewById(R.id.H201);
        H202H203 = (TextView)view.findViewById(R.id.H202H203);
        H301 = (TextView)view.findViewById(R.id.H301);
        H302H303 = (TextView)view.findViewById(R.id.H302H303);
        H401 = (TextView)view.findViewById(R.id.H401);
        H402H403 = (TextView)view.findViewById(R.id.H402H403);
        H501 = (TextView)view.findViewById(R.id.H501);
        H502H503 = (TextView)view.findViewById(R.id.H502H503);
        H601 = (TextView)view.findViewById(R.id.H601);
        H602H603 = (TextView)view.findViewById(R.id.H602H603);
        H701 = (TextView)view.findViewById(R.id.H701);
        H702H703 = (TextView)view.findViewById(R.id.H702H703);
        H801 = (TextView)view.findViewById(R.id.H801);
        H802H803 = (TextView)view.findViewById(R.id.H802H803);
        return view;
    }

    @Override
    public void onResume() {
        // A missing isUpdateOverview counts as true. Unless the user has stored false, the views
        // are left as they are.
        if (!getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser", getActivity().MODE_PRIVATE).getString("loginName", null), getActivity().MODE_PRIVATE).getBoolean("isUpdateOverview", true))
            loadData(lastDataString);
        super.onResume();
    }

    @Override
    public void loadData(String dataString)
    {
        //将接收到的数据进行解析
        try {
            // A null or malformed payload, or a call before onCreateView has bound the views,
            // throws into the catch below.
            JSONObject value = new JSONObject(dataString);
            // The length check keeps an empty string away from ConvertToDecimal and leaves the
            // view blank. A key that is absent altogether is different: getString throws for it,
            // which ends the whole update.
            H000.setText(value.getString("H000").length() == 0 ? "" : DecimalUtil.ConvertToDecimal(value.getString("H000"), 2,"m³"));
            H001.setText(value.getString("H001").length() == 0 ? "" : DecimalUtil.ConvertToDecimal(value.getString("H001"), 2,"%"));
            H003.setText(value.getString("H003").length() == 0 ? "" : DecimalUtil.ConvertToDecimal(value.getString("H003"), 2,"L/Min"));
            H005.setText(value.getString("H005").length() == 0 ? "" : DecimalUtil.ConvertToDecimal(value.getString("H005"), 2,"L"));
            H004.setText(value.getString("H004").length() == 0 ? "" : DecimalUtil.ConvertToDecimal(value.getString("H004"), 2,"L/Min"));
            H006.setText(value.getString("H006").length() == 0 ? "" : DecimalUtil.ConvertToDecimal(value.getString("H006"), 2,"L"));
            H101.setText(value.getString("H101").length() == 0 ? "" : DecimalUtil.ConvertToDecimal(value.getString("H101"), 2,"bar"));
            // Only the first key decides blanking. H102="12" with H103="3" gives "12/3L/Min", and
            // H102="12" with H103="" gives "12/L/Min". H102="" gives "" whatever H103 holds. These
            // values are shown raw, not rounded.
            H102H103.setText(value.getString("H102").length() == 0 ? "" : (value.getString("H102") +
                    "/" + (value.getString("H103").length() == 0 ? "" : value.getString("H103")) + "L/Min"));
            // Raw value plus unit with no rounding, so "5.678" shows as "5.678bar".
            H201.setText(value.getString("H201").length() == 0 ? "" : value.getString("H201") + "bar");
            H202H203.setText(value.getString("H202").length() == 0 ? "" : (value.getString("H202") +
                    "/" + (value.getString("H203").length() == 0 ? "" : value.getString("H203")) + "L/Min"));
            H301.setText(value.getString("H301").length() == 0 ? "" : value.getString("H301") + "bar");
            H302H303.setText(value.getString("H302").length() == 0 ? "" : (value.getString("H302") +
                    "/" + (value.getString("H303").length() == 0 ? "" : value.getString("H303")) + "L/Min"));
            H401.setText(value.getString("H401").length() == 0 ? "" : value.getString("H401") + "bar");
            H402H403.setText(value.getString("H402").length() == 0 ? "" : (value.getString("H402") +
                    "/" + (value.getString("H403").length() == 0 ? "" : value.getString("H403")) + "L/Min"));
            H501.setText(value.getString("H501").length() == 0 ? "" : value.getString("H501") + "bar");
            H502H503.setText(value.getString("H502").length() == 0 ? "" : (value.getString("H502") +
                    "/" + (value.getString("H503").length() == 0 ? "" : value.getString("H503")) + "L/Min"));
            H601.setText(value.getString("H601").length() == 0 ? "" : value.getString("H601") + "bar");
            H602H603.setText(value.getString("H602").length() == 0 ? "" : (value.getString("H602") +
                    "/" + (value.getString("H603").length() == 0 ? "" : value.getString("H603")) + "L/Min"));
            H701.setText(value.getString("H701").length() == 0 ? "" : value.getString("H701") + "bar");
            H702H703.setText(value.getString("H702").length() == 0 ? "" : (value.getString("H702") +
                    "/" + (value.getString("H703").length() == 0 ? "" : value.getString("H703")) + "L/Min"));
            H801.setText(value.getString("H801").length() == 0 ? "" : value.getString("H801") + "bar");
            H802H803.setText(value.getString("H802").length() == 0 ? "" : (value.getString("H802") +
                    "/" + (value.getString("H803").length() == 0 ? "" : value.getString("H803")) + "L/Min"));
        }
        catch (Exception e)
        {
            // String.valueOf turns a null exception message into "null" for the log. Any throw
            // stops the remaining views, which keep their old text.
            Log.e("PaoMoFragment",String.valueOf(e.getMessage()));
        }
    }
}
