/*
 * Shows eighteen readings taken from an overview JSON string, each formatted through DecimalUtil
 * with a numeric argument and a unit label. onCreateView binds the eighteen text views by matching
 * ids. loadData, called from outside or from onResume, first makes sixteen of them visible, then
 * hides those whose value is empty, and then writes the formatted text. onResume replays
 * lastDataString when the per-user isUpdateOverview preference is false.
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

public class LianJieFragment extends BaseFragment {

	/**
	 * Last overview JSON handed in through setLastDataString; onResume passes it to loadData, and
	 * a null or malformed value ends in the catch there.
	 */
	private String lastDataString;

	/**
	 * Each view is named after the JSON key it shows: E0xx keys are labelled "mm", E1xx keys
	 * "bar", and E201 and E202 "deg".
	 */
	private TextView E008;
	private TextView E108;
	private TextView E002;
	private TextView E102;
	private TextView E006;
	private TextView E106;
	private TextView E004;
	private TextView E104;
	private TextView E201;
	private TextView E202;
	private TextView E001;
	private TextView E101;
	private TextView E005;
	private TextView E105;
	private TextView E007;
	private TextView E107;
	private TextView E003;
	private TextView E103;

	public void setLastDataString(String lastDataString) {
		this.lastDataString = lastDataString;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_lianjie, container, false);
		E008 = (TextView) view.findViewById(R.id.E008);
		E108 = (TextView) view.findViewById(R.id.E108);
		E002 = (TextView) view.findViewById(R.id.E002);
		E102 = (TextView) view.findViewById(R.id.E102);
		E006 = (TextView) view.findViewById(R.id.E006);
		E106 = (TextView) view.findViewById(R.id.E106);
		E004 = (TextView) view.findViewById(R.id.E004);
		E104 = (TextView) view.findViewById(R.id.E104);
		E201 = (TextView) view.findViewById(R.id.E201);
		E202 = (TextView) view.findViewById(R.id.E202);
		E001 = (TextView) view.findViewById(R.id.E001);
		E101 = (TextView) view.findViewById(R.id.E101);
		E005 = (TextView) view.findViewById(R.id.E005);
		E105 = (TextView) view.findViewById(R.id.E105);
		E007 = (TextView) view.findViewById(R.id.E007);
		E107 = (TextView) view.findViewById(R.id.E107);
		E003 = (TextView) view.findViewById(R.id.E003);
		E103 = (TextView) view.findViewById(R.id.E103);
		return view;
	}
	
	/**
	 * The preference file is named by the loginName stored in "CurrentUser"; the flag defaults to
	 * true, so without a stored false nothing is replayed here.
	 */
	@Override
	public void onResume(){
		//加载标记
		boolean isUpdateOverview = getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).getString("loginName", null), Context.MODE_PRIVATE).getBoolean("isUpdateOverview", true);
		
		//如果不需要更新数据，则加载上次获取的数据
		if(!isUpdateOverview){
			loadData(lastDataString);
		}
		
		super.onResume();
	}
	
	@Override
	public void loadData(String dataString) {
		try {
			JSONObject data = new JSONObject(dataString);
			// Visibility is reset first so that a view hidden by an earlier load shows again once
			// its value is present; E201 and E202 are not in this list and are never hidden here.
			for (View eView : new View[]{E008, E108, E002, E102, E006, E106, E004, E104, E001, E101, E005, E105, E007, E107, E003, E103})
				eView.setVisibility(View.VISIBLE);

			// An empty string hides the view; a missing key throws JSONException, which skips
			// every later step, including all of the setText calls.
			if (data.getString("E008").length() == 0)
				E008.setVisibility(View.GONE);
			if (data.getString("E108").length() == 0)
				E108.setVisibility(View.GONE);
			if (data.getString("E002").length() == 0)
				E002.setVisibility(View.GONE);
			if (data.getString("E102").length() == 0)
				E102.setVisibility(View.GONE);
			if (data.getString("E006").length() == 0)
				E006.setVisibility(View.GONE);
			if (data.getString("E106").length() == 0)
				E106.setVisibility(View.GONE);
			if (data.getString("E004").length() == 0)
				E004.setVisibility(View.GONE);
			if (data.getString("E104").length() == 0)
				E104.setVisibility(View.GONE);
			if (data.getString("E001").length() == 0)
				E001.setVisibility(View.GONE);
			if (data.getString("E101").length() == 0)
				E101.setVisibility(View.GONE);
			if (data.getString("E005").length() == 0)
				E005.setVisibility(View.GONE);
			if (data.getString("E105").length() == 0)
				E105.setVisibility(View.GONE);
			if (data.getString("E007").length() == 0)
				E007.setVisibility(View.GONE);
			if (data.getString("E107").length() == 0)
				E107.setVisibility(View.GONE);
			if (data.getString("E003").length() == 0)
				E003.setVisibility(View.GONE);
			if (data.getString("E103").length() == 0)
				E103.setVisibility(View.GONE);
			

			// Hidden views still get their text set; the numeric argument is 1 for the mm and bar
			// readings and 2 for the deg readings E201 and E202.
			E008.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E008"), 1, "mm"));
			E108.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E108"), 1, "bar"));
			E002.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E002"), 1, "mm"));
			E102.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E102"), 1, "bar"));
			E006.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E006"), 1, "mm"));
			E106.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E106"), 1, "bar"));
			E004.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E004"), 1, "mm"));
			E104.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E104"), 1, "bar"));
			E201.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E201"), 2, "deg"));
			E202.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E202"), 2, "deg"));
			E001.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E001"), 1, "mm"));
			E101.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E101"), 1, "bar"));
			E005.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E005"), 1, "mm"));
			E105.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E105"), 1, "bar"));
			E007.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E007"), 1, "mm"));
			E107.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E107"), 1, "bar"));
			E003.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E003"), 1, "mm"));
			E103.setText(DecimalUtil
					.ConvertToDecimal(data.getString("E103"), 1, "bar"));
		} catch (Exception ex) {
			// Failures are only logged; views already changed before the exception keep their new
			// visibility or text.
			Log.e("LianJieFragment", ex.getMessage());
		}
	}

}
