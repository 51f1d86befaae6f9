/*
 * Offers a date range, defaulting to the last seven days, and on search requests process data for
 * the current line, passing the response's Data string to WebViewActivity under the function name
 * setChartC. onCreateView binds the two date fields and the button and then calls init, which
 * needs them bound. Unlike HuiZongFragment there is no report type, and lineId is not kept across
 * recreation, so it must be set through setLineId each time the fragment is created.
 */
package net.solsaro.android.talos.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.activity.WebViewActivity;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class JinDuFragment extends BaseFragment {

	/**
	 * Only set through setLineId; if it is never set, concatenation puts the text "null" into the
	 * query.
	 */
	private String lineId;

	private EditText txtBeginDate;
	private EditText txtEndDate;
	private Button btnSearch;

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_jindu, container, false);
		txtBeginDate = (EditText) view.findViewById(R.id.txtBeginDate);
		txtEndDate = (EditText) view.findViewById(R.id.txtEndDate);
		btnSearch = (Button) view.findViewById(R.id.btnSearch);
		init();
		return view;
	}

	private void init() {
		// The end field starts at today and the begin field seven days earlier, both from the same
		// calendar moved back by seven days.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar ca = Calendar.getInstance();
		txtEndDate.setText(sdf.format(ca.getTime()));

		ca.add(Calendar.DAY_OF_MONTH, -7);
		txtBeginDate.setText(sdf.format(ca.getTime()));

		txtBeginDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker starts on today regardless of the field; the chosen month is
				// zero-based, so one is added before the unpadded date is written.
				Calendar c = Calendar.getInstance();
				DatePickerDialog dpd = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								txtBeginDate.setText(year + "-"
										+ (monthOfYear + 1) + "-" + dayOfMonth);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				dpd.show();
			}
		});

		txtEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				DatePickerDialog dpd = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								txtEndDate.setText(year + "-"
										+ (monthOfYear + 1) + "-" + dayOfMonth);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				dpd.show();
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = null;
				Date d2 = null;
				// Any parse failure is swallowed and leaves a date null, which the check below
				// treats as an invalid range.
				try {
					d1 = dateFormat.parse(txtEndDate.getText().toString());
					d2 = dateFormat.parse(txtBeginDate.getText().toString());
				} catch (Exception ex) {
				}
				// Requires the end date to be strictly after the begin date; equal dates are
				// rejected.
				if (d1 != null && d2 != null && d1.compareTo(d2) > 0) {
					// The date texts go into the query unchanged, in the same form they were typed
					// or picked.
					Client.getInstance().get(
							getActivity(),
							getString(R.string.i_GetTbmProcessData)
									+ "?lineId="
									+ lineId
									+ "&startDate="
									+ txtBeginDate.getText().toString()
									+ "&endDate="
									+ txtEndDate.getText().toString(), null,
							new ProgressJsonHttpResponseHandler(getActivity()) {

								@Override
								public void success(int statusCode,
										Header[] headers, JSONObject response) {

									try {
										// A missing "success" key throws and is shown as a toast
										// by the catch below.
										boolean success = response
												.getBoolean("success");
										// 如果成功----------------------------
										if (success) {
											Intent intent = new Intent(
													getActivity(),
													WebViewActivity.class);
											intent.putExtra("functionName",
													"setChartC");
											// Data is passed as the raw response string with no
											// unit wrapper and no orientation extra.
											intent.putExtra("data",
													response.getString("Data"));
											startActivity(intent);
										}
										// 如果失败--------------------------
										else {
											Toast.makeText(getActivity(),
													"获取数据失败！",
													Toast.LENGTH_LONG).show();
										}
									} catch (Exception ex) {
										Toast.makeText(getActivity(),
												ex.getMessage(),
												Toast.LENGTH_LONG).show();
									}

								}
							});
				} else {
					Toast.makeText(getActivity(), "时间段输入不合法！",
							Toast.LENGTH_LONG).show();
				}
			}
		});

	}

}
