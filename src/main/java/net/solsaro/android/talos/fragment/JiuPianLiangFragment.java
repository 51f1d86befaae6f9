/*
 * Shows per-ring horizontal and vertical offsets for the current line, fetched for the ring number
 * found in an overview JSON string. loadData extracts RingNum and, when the inherited isCreate
 * flag is set, calls loadTbmData, which requests the offsets and rebuilds the list adapter.
 * onResume replays the last stored string through loadData when the per-user isUpdateOverview
 * preference is false. OffsetAdapter binds each Offset to a row through a cached ViewHolder.
 */
package net.solsaro.android.talos.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.dto.Offset;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class JiuPianLiangFragment extends BaseFragment {

	private String lineId;

	/**
	 * Latest overview JSON, supplied through setLastDataString and replayed by onResume.
	 */
	private String lastDataString;

	private ListView listOffset;
	/**
	 * Shared by every request and by the adapter; each response clears it and a successful one
	 * refills it.
	 */
	private List<Offset> list = new ArrayList<Offset>();
	/**
	 * Last ring number read by loadData; it starts empty, which loadTbmData treats as nothing to
	 * fetch.
	 */
	private String ringNum = "";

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jiupianliang, container,
				false);
		listOffset = (ListView) view.findViewById(R.id.listOffset);
		return view;
	}

	/**
	 * The preference file is named by the loginName stored in "CurrentUser"; the flag defaults to
	 * true, so without a stored false nothing is replayed here.
	 */
	@Override
	public void onResume() {
		// 加载标记
		boolean isUpdateOverview = getActivity().getSharedPreferences(
				getActivity().getSharedPreferences(
						"CurrentUser", Context.MODE_PRIVATE).getString(
						"loginName", null), Context.MODE_PRIVATE).getBoolean("isUpdateOverview",
				true);

		// 如果不需要更新数据，则加载上次获取的数据
		if (!isUpdateOverview) {
			loadData(lastDataString);
		}

		super.onResume();
	}

	@Override
	public void loadData(String dataString) {
		try {
			// A null or malformed string, or a missing RingNum, throws and is ignored, leaving
			// ringNum and the list unchanged.
			JSONObject data = new JSONObject(dataString);
			ringNum = data.getString("RingNum");
			// isCreate is inherited; when it is false only ringNum is updated and no request is
			// made.
			if (isCreate) {
				loadTbmData(ringNum);
			}
		} catch (Exception ex) {
		}
	}

	private void loadTbmData(String ringNum) {

		// Whitespace-only ring numbers also count as empty, so no request is sent.
		if (ringNum.trim().length() == 0) {
			return;
		}

		// The line parameter here is spelled lineid in lower case.
		Client.getInstance().get(
				getActivity(),
				getString(R.string.i_GetTbmOffset) + "?lineid=" + lineId
						+ "&ringNum=" + ringNum, null,
				new ProgressJsonHttpResponseHandler(getActivity()) {
					@Override
					public void success(int statusCode, Header[] headers,
							JSONObject response) {
						// The response can arrive after the fragment has left its activity;
						// returning here avoids working with a null context.
						if (getActivity() == null)
							return;
						// Cleared before the success check, so a failed or malformed response
						// leaves the list empty.
						list.clear();
						try {
							boolean success = response.getBoolean("success");
							// 如果成功----------------------------
							if (success) {
								JSONArray json = response.getJSONArray("Data");
								// Walks the array from last to first, so rows appear reversed:
								// entries at indices 0, 1, 2 are listed as 2, 1, 0.
								for (int i = json.length() - 1; i >= 0; i--) {
									Offset of = new Offset();
									of.setRingNum(json.getJSONObject(i)
											.getString("Ring"));
									of.setHorizontal(json.getJSONObject(i)
											.getString("H"));
									of.setVertical(json.getJSONObject(i)
											.getString("V"));
									list.add(of);
								}
								// A new adapter over the same shared list is set after each
								// successful response.
								OffsetAdapter adapter = new OffsetAdapter(
										getActivity(), R.layout.list_offset_item,
										list);
								listOffset.setAdapter(adapter);
							}
							// 如果失败--------------------------
							else {
								Toast.makeText(getActivity(), "获取纠偏量数据失败",
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception ex) {
							Toast.makeText(getActivity(), ex.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	public class OffsetAdapter extends ArrayAdapter<Offset> {
		/**
		 * Row layout id, inflated for each row that is not recycled.
		 */
		private int resourceId;

		public OffsetAdapter(Context context, int textViewResourceID,
				List<Offset> object) {
			super(context, textViewResourceID, object);
			resourceId = textViewResourceID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Offset of = getItem(position);
			View view;
			final ViewHolder viewHolder;
			// New rows are inflated and their three text views cached in a holder stored as the
			// view tag; recycled rows take the holder back from the tag and skip the lookups.
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId,
						null);
				viewHolder = new ViewHolder();
				viewHolder.txtRingNum = (TextView) view
						.findViewById(R.id.txtRingNum);
				viewHolder.txtHorizontal = (TextView) view
						.findViewById(R.id.txtHorizontal);
				viewHolder.txtVertical = (TextView) view
						.findViewById(R.id.txtVertical);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.txtRingNum.setText(of.getRingNum());
			viewHolder.txtHorizontal.setText(of.getHorizontal());
			viewHolder.txtVertical.setText(of.getVertical());
			return view;
		}

		class ViewHolder {
			TextView txtRingNum;
			TextView txtHorizontal;
			TextView txtVertical;
		}

	}

}
