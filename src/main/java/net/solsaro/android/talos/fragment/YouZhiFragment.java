/*
 * Fills a screen of thirteen text views from one JSON response: twelve show a pair of fields
 * joined by a slash, and one shows a single total. onCreateView binds each view by id, so loadData
 * can only run after the view exists. The response reaches loadData either from a caller or from
 * onResume. onResume replays the string cached by setLastDataString when the current user's
 * isUpdateOverview preference is false. Any parse or lookup error is caught and logged: views set
 * before the error keep their new text, and later views stay unchanged.
 */
package net.solsaro.android.talos.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.util.DecimalUtil;

import org.json.JSONObject;

public class YouZhiFragment extends BaseFragment {

    // Each of these views shows "<first value>/<second value>", e.g. G108/G208
    private TextView pressure108;

    private TextView pressure102;

    private TextView pressure106;

    private TextView pressure104;

    private TextView pressure107;

    private TextView pressure103;

    private TextView volume308;

    private TextView volume302;

    private TextView volume306;

    private TextView volume304;

    private TextView volume307;

    private TextView volume303;

    private TextView totalVolume;

    /**
     * Last response handed in from outside and replayed by onResume; it stays null until
     * setLastDataString is called.
     */
    private String lastDataString;
    public void setLastDataString(String lastDataStr){
        lastDataString = lastDataStr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_youzhi, container, false);

        pressure108 = (TextView) view.findViewById(R.id.G108G208);
        volume308 = (TextView) view.findViewById(R.id.G308G408);
        pressure102 = (TextView) view.findViewById(R.id.G102G202);
        volume302 = (TextView) view.findViewById(R.id.G302G402);
        pressure106 = (TextView) view.findViewById(R.id.G106G206);
        volume306 = (TextView) view.findViewById(R.id.G306G406);
        pressure104 = (TextView) view.findViewById(R.id.G104G204);
        volume304 = (TextView) view.findViewById(R.id.G304G404);
        pressure107 = (TextView) view.findViewById(R.id.G107G207);
        volume307 = (TextView) view.findViewById(R.id.G307G407);
        pressure103 = (TextView) view.findViewById(R.id.G103G203);
        volume303 = (TextView) view.findViewById(R.id.G303G403);
        totalVolume = (TextView) view.findViewById(R.id.G000);

        return view;
    }

    @Override
    public void onResume() {
        // Preferences are read in two steps: the CurrentUser file holds loginName, and that name
        // selects the per-user file holding isUpdateOverview. That flag defaults to true when
        // absent, so the cached data is replayed only if the flag was explicitly stored as false.
        boolean isUpdateOverview = getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).getString("loginName", null), Context.MODE_PRIVATE).getBoolean("isUpdateOverview", true);
        if (!isUpdateOverview) {
            loadData(lastDataString);
        }
        super.onResume();
    }

    @Override
    public void loadData(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            // Each pair line converts the first field with an empty unit and trims it. If the
            // result is blank, the view is cleared; otherwise it shows the first value, a slash,
            // then the second field converted with "bar" as the unit. For example, a G108 that
            // converts to blank leaves the view empty even when G208 has a value. The first field
            // is converted twice. getString throws for a missing key, which jumps to the catch and
            // skips every view after this one.
            pressure108.setText(DecimalUtil.ConvertToDecimal(responseObj.getString("G108"), 1, "").trim().length() == 0 ? "" : DecimalUtil.ConvertToDecimal(responseObj.getString("G108"), 1, "").trim() + "/" + DecimalUtil.ConvertToDecimal(responseObj.getString("G208"), 1, "bar"));
            // Same blank check and join as the pressure lines, but with "L" passed as the unit for
            // the second field.
            volume308.setText(DecimalUtil.ConvertToDecimal(responseObj.getString("G308"), 1, "").trim().length() == 0 ? "" : DecimalUtil.ConvertToDecimal(responseObj.getString("G308"), 1, "").trim() + "/" + DecimalUtil.ConvertToDecimal(responseObj.getString("G408"), 1, "L"));
            pressure102.setText(DecimalUtil.ConvertToDecimal(responseObj.getString("G102"), 1, "").trim().length() == 0 ? "" : DecimalUtil.ConvertToDecimal(responseObj.getString("G102"), 1, "").trim() + "/" + DecimalUtil.ConvertToDecimal(responseObj.getString("G202"), 1, "bar"));
            volume302.setText(DecimalUtil.ConvertToDecimal(responseObj.getString("G302"), 1, "").trim().length() == 0 ? "" : DecimalUtil.ConvertToDecimal(responseObj.getString("G302"), 1, "").trim() + "/" + DecimalUtil.ConvertToDecimal(responseObj.getString("G402"), 1, "L"));
            pressure106.setText(DecimalUtil.ConvertToDecimal(responseObj.getString("G106"), 1, "").trim().length() == 0 ? "" : DecimalUtil.ConvertToDecimal(responseObj.getString("G106"), 1, "").trim() + "/" + DecimalUtil.ConvertToDecimal(responseObj.getString("G206"), 1, "bar"));
            volume306.setText(DecimalUtil.ConvertToDecimal(responseObj.getString("G306"), 1, "").trim().length() == 0 ? "" : DecimalUtil.ConvertToDecimal(responseObj.getString("G306"), 1, "").trim() + "/" + DecimalUtil.ConvertToDecimal(responseObj.getString("G406"), 1, "L"));
            pressure104.setText(DecimalUtil.ConvertToDecimal(responseObj.getString("G104"), 1, "").trim().length() == 0 ? "" : DecimalUtil.ConvertToDecimal(responseObj.getString("G104"), 1, "").trim() + "/" + DecimalUtil.ConvertToDecimal(responseObj.getString("G204"), 1, "bar"));
            volume304.setText(DecimalUtil.ConvertToDecimal(responseObj.getString("G304"), 1, "").trim().length() == 0 ? "" : DecimalUtil.ConvertToDecimal(responseObj.getString("G304"), 1, "").trim() + "/" + DecimalUtil.ConvertToDecimal(responseObj.getString("G404"), 1, "L"));
            pressure107.setText(DecimalUtil.ConvertToDecimal(responseObj.getString("G107"), 1, "").trim().length() == 0 ? "" : DecimalUtil.ConvertToDecimal(responseObj.getString("G107"), 1, "").trim() + "/" + DecimalUtil.ConvertToDecimal(responseObj.getString("G207"), 1, "bar"));
            volume307.setText(DecimalUtil.ConvertToDecimal(responseObj.getString("G307"), 1, "").trim().length() == 0 ? "" : DecimalUtil.ConvertToDecimal(responseObj.getString("G307"), 1, "").trim() + "/" + DecimalUtil.ConvertToDecimal(responseObj.getString("G407"), 1, "L"));
            pressure103.setText(DecimalUtil.ConvertToDecimal(responseObj.getString("G103"), 1, "").trim().length() == 0 ? "" : DecimalUtil.ConvertToDecimal(responseObj.getString("G103"), 1, "").trim() + "/" + DecimalUtil.ConvertToDecimal(responseObj.getString("G203"), 1, "bar"));
            volume303.setText(DecimalUtil.ConvertToDecimal(responseObj.getString("G303"), 1, "").trim().length() == 0 ? "" : DecimalUtil.ConvertToDecimal(responseObj.getString("G303"), 1, "").trim() + "/" + DecimalUtil.ConvertToDecimal(responseObj.getString("G403"), 1, "L"));
            // The total has no blank check and passes 2 rather than 1 as the second argument, so
            // whatever G000 converts to is shown directly.
            totalVolume.setText(DecimalUtil.ConvertToDecimal(responseObj.getString("G000"), 2, "L"));
        } catch (Exception ex) {
            // Failures only reach the log, tagged with the class's simple name; the caller gets no
            // signal that the views were not updated.
            Log.e(YouZhiFragment.class.getSimpleName(), ex.getMessage());
        }
    }
}
