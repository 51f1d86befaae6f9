/*
 * Shows a map centred on coordinates taken from string resources, then fills it from three server
 * requests: labels for projects, polygons with hidden name labels for stations, and coloured
 * progress polylines with hidden status markers for sections. Each load draws only inside its own
 * success callback. The station and section loads add a shared latitude and longitude offset to
 * every point, and every load shows a dialog when a response reports failure. Station labels and
 * section markers go into two lists that the zoom listener walks on every map change. The offsets,
 * error colour and user preferences must be set before any load runs, and the map view must
 * receive the fragment's resume, pause and destroy calls.
 */
package net.solsaro.android.talos.fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import net.solsaro.android.talos.R;
import net.solsaro.android.talos.activity.TalosApplication;
import net.solsaro.android.talos.custom.GeoCoordinate;
import net.solsaro.android.talos.http.Client;
import net.solsaro.android.talos.http.ProgressJsonHttpResponseHandler;
import net.solsaro.android.talos.util.Dialog;
import net.solsaro.android.talos.util.GeoUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns the map view and every overlay drawn on it. All drawing state lives in the fields below and
 * is filled by request callbacks after init returns.
 */
public class MapFragment extends Fragment {

    /**
     * Assigned in onCreateView. The lifecycle overrides at the end forward to it, so they rely on
     * onCreateView having run first.
     */
    private TextureMapView mMapView = null;
    /**
     * Map controller taken from mMapView in init. Every loader adds its overlays through it.
     */
    private BaiduMap baiduMap = null;
    /**
     * Per-user preferences opened in init. Only the stored id is read from it, to build the
     * sections request URL.
     */
    private SharedPreferences user;

    /**
     * Degrees added to each server latitude (y) and longitude (x) in the station and section
     * loaders. They are replaced from string resources in onCreateView before init calls any
     * loader, so the zero defaults never reach a drawn point. For example, y 30.1 with LAT_OFFSET
     * 0.004 is drawn at 30.104.
     */
    private double LNG_OFFSET = 0, LAT_OFFSET = 0;
    /**
     * Hex strings passed to Color.parseColor. On progress lines, okColor marks communication
     * status 正常 and erColor any other status, and finishColor replaces both when PropelStatus is
     * 贯通. erColor is overwritten from a resource in onCreateView.
     */
    private String finishColor = "#00FF00", okColor="#FFFF00", erColor="#FF0000";
    /**
     * Station name labels, all created hidden. Only loadStations adds entries, nothing removes
     * them, and the zoom listener sets the visibility of each one.
     */
    private List<Overlay> textOverlays = new ArrayList<Overlay>();
    /**
     * Section status markers, created hidden and revealed by the zoom listener. loadSectionsNew
     * adds at most one per group of lines.
     */
    private List<Overlay> markerOverlays = new ArrayList<Overlay>();

    /**
     * Inflates the layout, reads the offsets and error colour, then calls init. These reads must
     * come before init because the loaders and the colour logic use these fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mMapView = (TextureMapView) view.findViewById(R.id.bmapView);
        // Double.parseDouble throws NumberFormatException if the resource text is not a number,
        // which fails view creation.
        LNG_OFFSET = Double.parseDouble(getString(R.string.LNG_OFFSET));
        LAT_OFFSET = Double.parseDouble(getString(R.string.LAT_OFFSET));
        // Color.parseColor later needs this resource in a form such as #RRGGBB, or it throws
        // inside the section callbacks.
        erColor = getString(R.string.erColor);

        // init calls mMapView.getMap(), so it must run after findViewById has assigned mMapView.
        init();

        return view;
    }

    //初始化
    private void init() {
        // Two-step lookup: the CurrentUser file stores the login name, and that name selects a
        // second preferences file holding this user's data, including the id sent by
        // loadSectionsNew.
        user = getActivity().getSharedPreferences(getActivity().getSharedPreferences("CurrentUser", getActivity().MODE_PRIVATE).getString("loginName", null), getActivity().MODE_PRIVATE);

        // Every later overlay call goes through this controller, so it is fetched before any
        // loader is started.
        baiduMap = mMapView.getMap();

        //定义一个所在区域的经纬度
        LatLng center = new LatLng(Double.parseDouble(getString(R.string.Latitude)), Double.parseDouble(getString(R.string.Longitude)));

        //设置地图的状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(center)
                .zoom(12)
                .build();

        // The centre comes straight from the Latitude and Longitude resources with no offset
        // added. Zoom 12 is below both listener thresholds, which matches the hidden state that
        // labels and markers start in.
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图的状态
        baiduMap.setMapStatus(mMapStatusUpdate);

        //画项目
        loadProjects();

        //画车站
        loadStations();

        //画线路
        loadSectionsNew();

        // 地图缩放监听
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            // Nothing happens when a gesture starts; visibility is recomputed during the change
            // instead.
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            // Called as the map status changes. It recomputes visibility for every overlay tracked
            // so far from the current zoom.
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                // This runs only on status changes. Overlays added by a callback after the last
                // change keep their initial hidden state until the map moves or zooms again.
                float zoom = mapStatus.zoom;

                // show or hide station names by zoom level
                for (int i = 0; i < textOverlays.size(); i++) {
                    // The two visible branches together cover every zoom above 13. At 13.5, 13.5 %
                    // 2 is 1.5, not 0, so the first branch shows the label; 14.0 gives 0 and falls
                    // to the second branch; 13.0 and below reach the hidden branch.
                    if (zoom > 13 && zoom % 2 != 0) {
                        textOverlays.get(i).setVisible(true);
                    } else if (zoom >= 14) {
                        textOverlays.get(i).setVisible(true);
                    } else {
                        textOverlays.get(i).setVisible(false);
                    }
                }

                // show popup of sections
                for (int i = 0; i < markerOverlays.size(); i++) {
                    // Markers show from zoom 16 upward: 16.0 is visible and 15.9 is hidden.
                    if (zoom >= 16) {
                        markerOverlays.get(i).setVisible(true);
                    } else {
                        markerOverlays.get(i).setVisible(false);
                    }
                }
            }

            // Nothing extra at the end of a change, since each intermediate change has already set
            // visibility.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

            }
        });

        // 地图polyline监听
        baiduMap.setOnPolylineClickListener(new BaiduMap.OnPolylineClickListener(){
            // Returns false for every polyline click and does nothing else.
            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }
        });
    }

    /**
     * Requests the project list and draws each entry's Name as a text label at its Y latitude and
     * X longitude, with no offset added. These labels are not stored in textOverlays, so zoom
     * never hides them.
     */
    private void loadProjects() {
        // The URL comes from a string resource, the request sends no parameters, and drawing
        // happens only in success.
        Client.getInstance().get(getActivity(), getString(R.string.i_main_loadprojects), null, new ProgressJsonHttpResponseHandler(getActivity()) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Requires a success key holding true. Otherwise the server's msg text is
                    // shown in a dialog, or a fixed default message when msg is absent.
                    if (response.has("success") && response.getBoolean("success") == true) {
                        JSONArray array = response.getJSONArray("Data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject station = array.getJSONObject(i);

                            // This loader reads capital Y and X keys, while stations and sections
                            // read lowercase y and x.
                            LatLng llText = new LatLng(station.getDouble("Y"), station.getDouble("X"));

                            // ARGB colour ints: a translucent yellow background with alpha AA and
                            // magenta text at font size 24.
                            OverlayOptions textOption = new TextOptions()
                                    .bgColor(0xAAFFFF00)
                                    .fontSize(24)
                                    .fontColor(0xFFFF00FF)
                                    .text(station.getString("Name"))
                                    .position(llText);
                            // The returned overlay is dropped, so these labels cannot be toggled
                            // or removed later through this class.
                            baiduMap.addOverlay(textOption);
                        }
                    } else {
                        Dialog.showDialog(getActivity(), response.has("msg") ? response.getString("msg") : "服务器异常", null);
                    }
                } catch (Exception e) {
                    // The try wraps the whole loop, so a missing key or bad value stops the
                    // entries after it from being drawn; only the exception message is logged.
                    Log.e("MapFragment", e.getMessage());
                }
            }
        });
    }

    /**
     * Requests the station list. Each station gets a filled polygon from its offset coordinates
     * and a hidden name label at the centre GeoUtil computes from those same points.
     */
    private void loadStations() {
        Client.getInstance().get(getActivity(), getString(R.string.i_main_loadstations), null, new ProgressJsonHttpResponseHandler(getActivity()) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success") == true) {
                        JSONArray array = response.getJSONArray("Data");
                        for (int i = 0; i < array.length(); i++) {
                            // Two parallel lists of the same offset points: pts feeds the polygon
                            // and geoCoordinates feeds the centre calculation.
                            List<LatLng> pts = new ArrayList<LatLng>();
                            List<GeoCoordinate> geoCoordinates = new ArrayList<GeoCoordinate>();
                            JSONObject station = array.getJSONObject(i);
                            JSONArray coordinates = station.getJSONArray("Coordinates");

                            // 添加车站坐标
                            for (int j = 0; j < coordinates.length(); j++) {
                                // y is used as latitude and x as longitude. Each gets its offset,
                                // so the polygon lines up with the offset section lines.
                                LatLng latLng = new LatLng(coordinates.getJSONObject(j).getDouble("y") + LAT_OFFSET, coordinates.getJSONObject(j).getDouble("x") + LNG_OFFSET);
                                pts.add(latLng);
                                // Repeats the values just added to pts, because GeoUtil takes
                                // GeoCoordinate objects rather than LatLng.
                                geoCoordinates.add(new GeoCoordinate(coordinates.getJSONObject(j).getDouble("y") + LAT_OFFSET, coordinates.getJSONObject(j).getDouble("x") + LNG_OFFSET));
                            }

                            // Averages of coordinates 0 with 2 and 1 with 3; for example, y 30.0
                            // and 30.2 give 30.1. Reading indexes 0 through 3 throws for a station
                            // with fewer than four coordinates, and the catch then skips every
                            // remaining station.
                            double lat01, lng01, lat02, lng02;
                            lat01 = (coordinates.getJSONObject(0).getDouble("y") + coordinates.getJSONObject(2).getDouble("y")) / 2;
                            lng01 = (coordinates.getJSONObject(0).getDouble("x") + coordinates.getJSONObject(2).getDouble("x")) / 2;
                            lat02 = (coordinates.getJSONObject(1).getDouble("y") + coordinates.getJSONObject(3).getDouble("y")) / 2;
                            lng02 = (coordinates.getJSONObject(1).getDouble("x") + coordinates.getJSONObject(3).getDouble("x")) / 2;

                            // 计算中心点坐标
                            GeoCoordinate geoCoordinate = GeoUtil.GetCenterFromListOfCoordinates(geoCoordinates);
                            LatLng center = new LatLng(coordinates.getJSONObject(0).getDouble("y"), coordinates.getJSONObject(0).getDouble("x"));

                            //添加车站名称文字
                            center = new LatLng(geoCoordinate.getLatitude(), geoCoordinate.getLongitude());

                            // Created hidden. The zoom listener shows it once zoom goes above 13.
                            OverlayOptions textOption = new TextOptions()
                                    .bgColor(0xAAFFFF00)
                                    .fontSize(24)
                                    .fontColor(0xFFFF00FF)
                                    .text(station.getString("StationName"))
                                    .visible(false)
                                    .position(center);
                            // Keeping the returned overlay is what lets the zoom listener toggle
                            // this label.
                            textOverlays.add(baiduMap.addOverlay(textOption));

                            //添加车站覆盖面
                            OverlayOptions polygonOption = new PolygonOptions()
                                    .points(pts)
                                    .stroke(new Stroke(5, 0xAAFF9999))
                                    .fillColor(0xAAFF9999);
                            // The polygon is not tracked, so it stays visible at every zoom. Its
                            // width-5 stroke and its fill share one translucent colour.
                            baiduMap.addOverlay(polygonOption);
                        }
                    } else {
                        // A failed station response is reported the same way as a failed project
                        // response.
                        Dialog.showDialog(getActivity(), response.has("msg") ? response.getString("msg") : "服务器异常", null);
                    }
                } catch (Exception e) {
                    // An error on one station leaves earlier stations drawn and skips the later
                    // ones.
                    Log.e("MapFragment", e.getMessage());
                }
            }
        });
    }

    /**
     * Requests this user's sections, grouped so that each Data entry holds a Lines array. Every
     * line is drawn in its own Color, a progress line chosen by status is added after it, and each
     * group gets at most one hidden marker whose icon is a filled-in status popup.
     */
    private void loadSectionsNew() {
        // The stored user id is appended as a userId query parameter, with "0" used when no id is
        // stored.
        Client.getInstance().get(getActivity(), getString(R.string.i_main_loadsections) + "?userId=" + user.getString("id", "0"), null, new ProgressJsonHttpResponseHandler(getActivity()) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success") == true) {
                        JSONArray arraySections = response.getJSONArray("Data");

                        // Outer loop over groups. The first inner loop draws each line, and the
                        // block after it builds the group's marker.
                        for (int i = 0; i < arraySections.length(); i++) {
                            JSONArray array = arraySections.getJSONObject(i).getJSONArray("Lines");
                            for (int j = 0; j < array.length(); j++) {
                                //TODO draw first section model
                                List<LatLng> pts = new ArrayList<LatLng>();
                                JSONObject section = array.getJSONObject(j);
                                JSONArray coordinates = section.getJSONArray("Coordinates");

                                for (int k = 0; k < coordinates.length(); k++) {
                                    LatLng latLng = new LatLng(coordinates.getJSONObject(k).getDouble("y") + LAT_OFFSET, coordinates.getJSONObject(k).getDouble("x") + LNG_OFFSET);
                                    pts.add(latLng);
                                }

                                //TODO get first section coordinates
                                if (coordinates.length() > 0) {
                                    //TODO draw first section
                                    OverlayOptions lineColorOptFirst = new PolylineOptions()
                                            .points(pts)
                                            .color(Color.parseColor(section.getString("Color")))
                                            .width(5);
                                    // Base line in the server-supplied Color across all points.
                                    // Color.parseColor throws on unrecognised text, which ends
                                    // processing of the whole response through the catch.
                                    baiduMap.addOverlay(lineColorOptFirst);

                                    //TODO get section infos
                                    int currentLink = Integer.parseInt(section.getString("CurrentLink").split("/")[0].length() == 0 ? "0" : section.getString("CurrentLink").split("/")[0]);
                                    // CurrentLink has the form current/total: "35/120" gives
                                    // currentLink 35 and totalLink 120, and "/120" gives 0 because
                                    // an empty part before the slash is replaced by "0". Text with
                                    // no slash has no index 1, so it throws and stops the
                                    // response.
                                    int totalLink = Integer.parseInt(section.getString("CurrentLink").split("/")[1]);

                                    // A line with currentLink 0 gets only its base line. Any
                                    // nonzero value, even a negative one, enters this block, but
                                    // only a positive value with a total above 1 gets a progress
                                    // line.
                                    if (currentLink != 0){
                                        // Starts in the line's own Color; the status checks below
                                        // may replace it.
                                        PolylineOptions lineColorOpt = new PolylineOptions()
                                                .color(Color.parseColor(section.getString("Color"))).width(5);

                                        //TODO show popup
                                        String sContent = section.getString("Name") + "\r\n";

                                        // Deployed case: status texts are appended, and the colour
                                        // becomes okColor for 正常 and erColor for any other
                                        // communication status.
                                        if (currentLink > 0 && totalLink > 1){
                                            sContent += "当前环：" + section.getString("CurrentLink") + "\n" +
                                                    "数据时间：" + section.getString("time") + "\n" +
                                                    "推进状态：" + section.getString("PropelStatus") + "\n";
                                            if (section.getString("CommunicationStatus").equals("正常")){
                                                lineColorOpt.color(Color.parseColor(okColor));
                                                sContent += "通信状态：" + section.getString("CommunicationStatus") + "\n";

                                            } else {
                                                lineColorOpt.color(Color.parseColor(erColor));
                                                sContent += "通信状态：" + section.getString("CommunicationStatus") + "\n";

                                            }
                                            // Checked after the communication colour, so a
                                            // PropelStatus of 贯通 always ends with finishColor.
                                            if (section.getString("PropelStatus").equals("贯通")){
                                                lineColorOpt.color(Color.parseColor(finishColor));
                                            }
                                        } else {
                                            // Undeployed case: the text shows the full CurrentLink
                                            // under 总环号, followed by 未部署.
                                            sContent += "总环号：" + section.getString("CurrentLink") + "\n" +
                                                    "未部署";
                                        }

                                        //TODO draw section with different color
                                        if (currentLink > 0 && totalLink > 1){
                                            // Points to draw: all of them for 贯通; otherwise the
                                            // first currentLink points, so 35 of 50 points gives
                                            // indexes 0 to 34. A count above the list size draws
                                            // all points, so subList never gets an end past the
                                            // size.
                                            if (section.getString("PropelStatus").equals("贯通")){
                                                lineColorOpt.points(pts);
                                            } else if (currentLink <= pts.size()){
                                                lineColorOpt.points(pts.subList(0, currentLink));
                                            } else {
                                                lineColorOpt.points(pts);
                                            }
                                            //add polyline
                                            baiduMap.addOverlay(lineColorOpt);
                                        }
                                    }
                                }
                            }

                            // Exactly two lines form a pair shown in the two-panel popup. Any
                            // other nonzero count falls to the single-panel branch, which uses
                            // only the first line.
                            if (array.length() == 2){
                                List<LatLng> pts01 = new ArrayList<LatLng>();
                                JSONObject section01 = array.getJSONObject(0);
                                JSONArray coordinates01 = section01.getJSONArray("Coordinates");

                                // Points are rebuilt from the JSON with the same offsets as in the
                                // drawing loop.
                                for (int j = 0; j < coordinates01.length(); j++) {
                                    LatLng latLng = new LatLng(coordinates01.getJSONObject(j).getDouble("y") + LAT_OFFSET, coordinates01.getJSONObject(j).getDouble("x") + LNG_OFFSET);
                                    pts01.add(latLng);
                                }

                                List<LatLng> pts02 = new ArrayList<LatLng>();
                                JSONObject section02 = array.getJSONObject(1);
                                JSONArray coordinates02 = section02.getJSONArray("Coordinates");

                                for (int j = 0; j < coordinates02.length(); j++) {
                                    LatLng latLng = new LatLng(coordinates02.getJSONObject(j).getDouble("y") + LAT_OFFSET, coordinates02.getJSONObject(j).getDouble("x") + LNG_OFFSET);
                                    pts02.add(latLng);
                                }

                                // Current and total values for both lines, parsed with the same
                                // slash rules as in the drawing loop.
                                int currentLink01 = Integer.parseInt(section01.getString("CurrentLink").split("/")[0].length() == 0 ? "0" : section01.getString("CurrentLink").split("/")[0]);
                                int totalLink01 = Integer.parseInt(section01.getString("CurrentLink").split("/")[1]);
                                int currentLink02 = Integer.parseInt(section02.getString("CurrentLink").split("/")[0].length() == 0 ? "0" : section02.getString("CurrentLink").split("/")[0]);
                                int totalLink02 = Integer.parseInt(section02.getString("CurrentLink").split("/")[1]);

                                // draw section popup
                                View popup = LayoutInflater.from(TalosApplication.getContext()).inflate(R.layout.map_popup, null);

                                // map_popup is inflated from the application context with no
                                // parent. Ids without a suffix belong to the first line's panel
                                // and ids ending in 1 belong to the second.
                                TextView txtSection01 = (TextView)popup.findViewById(R.id.txtSection);
                                TextView txtLink01 = (TextView)popup.findViewById(R.id.txtLink);
                                TextView txtTime01 = (TextView)popup.findViewById(R.id.txtTime);
                                TextView txtStatus01 = (TextView)popup.findViewById(R.id.txtStatus);
                                TextView txtCommunicationStatus01 = (TextView)popup.findViewById(R.id.txtCommunicationStatus);

                                TextView txtSection02 = (TextView)popup.findViewById(R.id.txtSection1);
                                TextView txtLink02 = (TextView)popup.findViewById(R.id.txtLink1);
                                TextView txtTime02 = (TextView)popup.findViewById(R.id.txtTime1);
                                TextView txtStatus02 = (TextView)popup.findViewById(R.id.txtStatus1);
                                TextView txtCommunicationStatus02 = (TextView)popup.findViewById(R.id.txtCommunicationStatus1);

                                // Both panels are first filled as if deployed; the undeployed
                                // branches below overwrite them.
                                txtSection01.setText(section01.getString("Name"));
                                txtLink01.setText("当前环：" + section01.getString("CurrentLink"));
                                txtTime01.setText("数据时间：" + section01.getString("time"));
                                txtStatus01.setText("推进状态：" + section01.getString("PropelStatus"));
                                txtCommunicationStatus01.setText("通信状态：" + section01.getString("CommunicationStatus"));

                                txtSection02.setText(section02.getString("Name"));
                                txtLink02.setText("当前环：" + section02.getString("CurrentLink"));
                                txtTime02.setText("数据时间：" + section02.getString("time"));
                                txtStatus02.setText("推进状态：" + section02.getString("PropelStatus"));
                                txtCommunicationStatus02.setText("通信状态：" + section02.getString("CommunicationStatus"));

                                // Deployed first line: communication text is green for 正常 and
                                // Color.RED otherwise, then finishColor when PropelStatus is 贯通.
                                if (currentLink01 > 0 && totalLink01 > 1) {
                                    if (section01.getString("CommunicationStatus").equals("正常")){
                                        txtCommunicationStatus01.setTextColor(Color.parseColor("#00FF00"));
                                    } else {
                                        txtCommunicationStatus01.setTextColor(Color.RED);
                                    }

                                    if (section01.getString("PropelStatus").equals("贯通")){
                                        txtCommunicationStatus01.setTextColor(Color.parseColor(finishColor));
                                    }
                                } else {
                                    // Undeployed first line: the time view is reused for 未部署, and
                                    // the status views are removed from the layout with GONE.
                                    txtSection01.setText(section01.getString("Name"));
                                    txtLink01.setText("总环号：" + section01.getString("CurrentLink"));
                                    txtTime01.setText("未部署");
                                    txtStatus01.setVisibility(View.GONE);
                                    txtCommunicationStatus01.setVisibility(View.GONE);
                                }

                                // Same rules for the second panel, except that a non-正常 status
                                // uses erColor.
                                if (currentLink02 > 0 && totalLink02 > 1) {
                                    if (section02.getString("CommunicationStatus").equals("正常")){
                                        txtCommunicationStatus02.setTextColor(Color.parseColor("#00FF00"));
                                    } else {
                                        txtCommunicationStatus02.setTextColor(Color.parseColor(erColor));
                                    }

                                    if (section02.getString("PropelStatus").equals("贯通")){
                                        txtCommunicationStatus02.setTextColor(Color.parseColor(finishColor));
                                    }
                                } else {
                                    // Same undeployed treatment for the second panel.
                                    txtSection02.setText(section02.getString("Name"));
                                    txtLink02.setText("总环号：" + section02.getString("CurrentLink"));
                                    txtTime02.setText("未部署");
                                    txtStatus02.setVisibility(View.GONE);
                                    txtCommunicationStatus02.setVisibility(View.GONE);
                                }

                                //TODO draw popup
                                List<LatLng> sectionPts = null;
                                // Anchor points are the first line's if it has any, otherwise the
                                // second line's. They stay null when both are empty, which blocks
                                // the marker.
                                if (pts01.size() > 0){
                                    sectionPts = pts01;
                                } else if (pts02.size() > 0){
                                    sectionPts = pts02;
                                }

                                // A marker needs at least one positive current value. For example,
                                // currentLink01 0 and currentLink02 12 still gives a marker, and
                                // it shows both panels.
                                if ((currentLink01 > 0 || currentLink02 > 0) && sectionPts != null){
                                    // The popup view, fully filled above, becomes the marker's
                                    // icon, so every text and colour must be set before this call.
                                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(popup);
                                    // Placed at the middle point by integer division: 7 points
                                    // gives index 3 and 8 gives index 4. It stays hidden until
                                    // zoom 16.
                                    OverlayOptions makerOptions = new MarkerOptions().position(sectionPts.get(sectionPts.size() / 2)).visible(false).icon(bitmapDescriptor);
                                    // Stored so the zoom listener can reveal it.
                                    markerOverlays.add(baiduMap.addOverlay(makerOptions));
                                }

                            } else if (array.length() > 0) {
                                // Single-panel branch, reached for one line or for more than two.
                                // Lines after the first get no popup.
                                List<LatLng> pts01 = new ArrayList<LatLng>();
                                JSONObject section01 = array.getJSONObject(0);
                                JSONArray coordinates01 = section01.getJSONArray("Coordinates");

                                for (int j = 0; j < coordinates01.length(); j++) {
                                    LatLng latLng = new LatLng(coordinates01.getJSONObject(j).getDouble("y") + LAT_OFFSET, coordinates01.getJSONObject(j).getDouble("x") + LNG_OFFSET);
                                    pts01.add(latLng);
                                }

                                // draw section popup
                                View popup = LayoutInflater.from(TalosApplication.getContext()).inflate(R.layout.map_popup_single, null);

                                // map_popup_single is read only through the unsuffixed ids.
                                TextView txtSection01 = (TextView)popup.findViewById(R.id.txtSection);
                                TextView txtLink01 = (TextView)popup.findViewById(R.id.txtLink);
                                TextView txtTime01 = (TextView)popup.findViewById(R.id.txtTime);
                                TextView txtStatus01 = (TextView)popup.findViewById(R.id.txtStatus);
                                TextView txtCommunicationStatus01 = (TextView)popup.findViewById(R.id.txtCommunicationStatus);

                                txtSection01.setText(section01.getString("Name"));
                                txtLink01.setText("当前环：" + section01.getString("CurrentLink"));
                                txtTime01.setText("数据时间：" + section01.getString("time"));
                                txtStatus01.setText("推进状态：" + section01.getString("PropelStatus"));
                                txtCommunicationStatus01.setText("通信状态：" + section01.getString("CommunicationStatus"));

                                // Parsed after the panel text is set, using the same current/total
                                // rules.
                                int currentLink01 = Integer.parseInt(section01.getString("CurrentLink").split("/")[0].length() == 0 ? "0" : section01.getString("CurrentLink").split("/")[0]);
                                int totalLink01 = Integer.parseInt(section01.getString("CurrentLink").split("/")[1]);

                                // Here an undeployed line gets no marker at all, so its panel text
                                // is never shown.
                                if (currentLink01 > 0 && totalLink01 > 1) {
                                    if (section01.getString("CommunicationStatus").equals("正常")){
                                        txtCommunicationStatus01.setTextColor(Color.parseColor("#00FF00"));
                                    } else {
                                        txtCommunicationStatus01.setTextColor(Color.RED);
                                    }

                                    if (section01.getString("PropelStatus").equals("贯通")){
                                        txtCommunicationStatus01.setTextColor(Color.parseColor(finishColor));
                                    }

                                    // Guards get on an empty list. With points, the marker sits at
                                    // the middle index.
                                    if (pts01.size() > 0){
                                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(popup);
                                        OverlayOptions makerOptions = new MarkerOptions().position(pts01.get(pts01.size() / 2)).visible(false).icon(bitmapDescriptor);
                                        markerOverlays.add(baiduMap.addOverlay(makerOptions));
                                    }

                                }
                            }
                        }
                    } else {
                        // Failure reporting matches the other loaders.
                        Dialog.showDialog(getActivity(), response.has("msg") ? response.getString("msg") : "服务器异常", null);
                    }
                } catch (Exception e) {
                    // Because the try wraps all groups, one malformed line stops every later group
                    // from being drawn.
                    Log.e("MapFragment", e.getMessage());
                }
            }
        });
    }

    /**
     * Reads Data as a flat list of sections rather than groups. It draws the same base and
     * progress lines, collects the sections with a nonzero current value, and shows a two-panel
     * InfoWindow for each consecutive pair of them.
     */
    private void loadSections() {
        Client.getInstance().get(getActivity(), getString(R.string.i_main_loadsections) + "?userId=" + user.getString("id", "0"), null, new ProgressJsonHttpResponseHandler(getActivity()) {
            @Override
            public void success(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.has("success") && response.getBoolean("success") == true) {
                        JSONArray array = response.getJSONArray("Data");

                        // Collects each qualifying section in response order; the pairing below
                        // depends on that order.
                        JSONArray sectionsArray = new JSONArray();

                        for (int i = 0; i < array.length(); i++) {
                            //TODO draw first section model
                            List<LatLng> pts = new ArrayList<LatLng>();
                            JSONObject section = array.getJSONObject(i);
                            JSONArray coordinates = section.getJSONArray("Coordinates");

                            for (int j = 0; j < coordinates.length(); j++) {
                                LatLng latLng = new LatLng(coordinates.getJSONObject(j).getDouble("y") + LAT_OFFSET, coordinates.getJSONObject(j).getDouble("x") + LNG_OFFSET);
                                pts.add(latLng);
                            }

                            //TODO get first section coordinates
                            if (coordinates.length() > 0) {
                                //TODO draw first section
                                OverlayOptions lineColorOptFirst = new PolylineOptions()
                                        .points(pts)
                                        .color(Color.parseColor(section.getString("Color")))
                                        .width(5);
                                baiduMap.addOverlay(lineColorOptFirst);

                                //TODO get section infos
                                int currentLink = Integer.parseInt(section.getString("CurrentLink").split("/")[0].length() == 0 ? "0" : section.getString("CurrentLink").split("/")[0]);
                                int totalLink = Integer.parseInt(section.getString("CurrentLink").split("/")[1]);

                                if (currentLink != 0){
                                    // Added before any status check, so sections with negative
                                    // current values are also paired.
                                    sectionsArray.put(section);
                                    PolylineOptions lineColorOpt = new PolylineOptions()
                                            .color(Color.parseColor(section.getString("Color"))).width(5);

                                    //TODO show popup
                                    String sContent = section.getString("Name") + "\r\n";

                                    // Same deployed rules and colour precedence as in
                                    // loadSectionsNew.
                                    if (currentLink > 0 && totalLink > 1){
                                        sContent += "当前环：" + section.getString("CurrentLink") + "\n" +
                                                "数据时间：" + section.getString("time") + "\n" +
                                                "推进状态：" + section.getString("PropelStatus") + "\n";
                                        if (section.getString("CommunicationStatus").equals("正常")){
                                            lineColorOpt.color(Color.parseColor(okColor));
                                            sContent += "通信状态：" + section.getString("CommunicationStatus") + "\n";

                                        } else {
                                            lineColorOpt.color(Color.parseColor(erColor));
                                            sContent += "通信状态：" + section.getString("CommunicationStatus") + "\n";

                                        }
                                        if (section.getString("PropelStatus").equals("贯通")){
                                            lineColorOpt.color(Color.parseColor(finishColor));
                                        }
                                    } else {
                                        sContent += "总环号：" + section.getString("CurrentLink") + "\n" +
                                                "未部署";
                                    }

                                    //TODO draw section with different color
                                    lineColorOpt.points(pts.subList(0, currentLink));
                                    //add polyline
                                    baiduMap.addOverlay(lineColorOpt);
                                }
                            }
                        }

                        // show popups for pairs of sections
                        for (int i = 0; i < sectionsArray.length() - 1; i += 2) {
                            // Pairs are taken at indexes i and i+1, stepping by 2. With 5
                            // collected sections the pairs are 0-1 and 2-3, and the fifth gets no
                            // popup because the loop stops at length minus 1.
                            List<LatLng> pts01 = new ArrayList<LatLng>();
                            JSONObject section01 = sectionsArray.getJSONObject(i);
                            JSONArray coordinates01 = section01.getJSONArray("Coordinates");

                            for (int j = 0; j < coordinates01.length(); j++) {
                                LatLng latLng = new LatLng(coordinates01.getJSONObject(j).getDouble("y") + LAT_OFFSET, coordinates01.getJSONObject(j).getDouble("x") + LNG_OFFSET);
                                pts01.add(latLng);
                            }

                            List<LatLng> pts02 = new ArrayList<LatLng>();
                            JSONObject section02 = sectionsArray.getJSONObject(i + 1);
                            JSONArray coordinates02 = section02.getJSONArray("Coordinates");

                            for (int j = 0; j < coordinates02.length(); j++) {
                                LatLng latLng = new LatLng(coordinates02.getJSONObject(j).getDouble("y") + LAT_OFFSET, coordinates02.getJSONObject(j).getDouble("x") + LNG_OFFSET);
                                pts02.add(latLng);
                            }

                            int currentLink01 = Integer.parseInt(section01.getString("CurrentLink").split("/")[0].length() == 0 ? "0" : section01.getString("CurrentLink").split("/")[0]);
                            int totalLink01 = Integer.parseInt(section01.getString("CurrentLink").split("/")[1]);

                            // Always true here, since only sections with nonzero values were
                            // collected.
                            if (currentLink01 != 0){
                                //TODO draw popup
                                View popup = LayoutInflater.from(TalosApplication.getContext()).inflate(R.layout.map_popup, null);

                                TextView txtSection01 = (TextView)popup.findViewById(R.id.txtSection);
                                TextView txtLink01 = (TextView)popup.findViewById(R.id.txtLink);
                                TextView txtTime01 = (TextView)popup.findViewById(R.id.txtTime);
                                TextView txtStatus01 = (TextView)popup.findViewById(R.id.txtStatus);
                                TextView txtCommunicationStatus01 = (TextView)popup.findViewById(R.id.txtCommunicationStatus);

                                TextView txtSection02 = (TextView)popup.findViewById(R.id.txtSection1);
                                TextView txtLink02 = (TextView)popup.findViewById(R.id.txtLink1);
                                TextView txtTime02 = (TextView)popup.findViewById(R.id.txtTime1);
                                TextView txtStatus02 = (TextView)popup.findViewById(R.id.txtStatus1);
                                TextView txtCommunicationStatus02 = (TextView)popup.findViewById(R.id.txtCommunicationStatus1);

                                txtSection01.setText(section01.getString("Name"));
                                txtLink01.setText("当前环：" + section01.getString("CurrentLink"));
                                txtTime01.setText("数据时间：" + section01.getString("time"));
                                txtStatus01.setText("推进状态：" + section01.getString("PropelStatus"));
                                txtCommunicationStatus01.setText("通信状态：" + section01.getString("CommunicationStatus"));

                                txtSection02.setText(section02.getString("Name"));
                                txtLink02.setText("当前环：" + section02.getString("CurrentLink"));
                                txtTime02.setText("数据时间：" + section02.getString("time"));
                                txtStatus02.setText("推进状态：" + section02.getString("PropelStatus"));
                                txtCommunicationStatus02.setText("通信状态：" + section02.getString("CommunicationStatus"));

                                // Text colours follow the grouped loader's rules. Undeployed
                                // panels keep their default colour and every view.
                                if (currentLink01 > 0 && totalLink01 > 1) {
                                    if (section01.getString("CommunicationStatus").equals("正常")){
                                        txtCommunicationStatus01.setTextColor(Color.parseColor("#00FF00"));
                                    } else {
                                        txtCommunicationStatus01.setTextColor(Color.RED);
                                    }

                                    if (section01.getString("PropelStatus").equals("贯通")){
                                        txtCommunicationStatus01.setTextColor(Color.parseColor(finishColor));
                                    }
                                }

                                // The second section's values are parsed only here, inside the
                                // popup block.
                                int currentLink02 = Integer.parseInt(section02.getString("CurrentLink").split("/")[0].length() == 0 ? "0" : section02.getString("CurrentLink").split("/")[0]);
                                int totalLink02 = Integer.parseInt(section02.getString("CurrentLink").split("/")[1]);
                                if (currentLink02 > 0 && totalLink02 > 1) {
                                    if (section02.getString("CommunicationStatus").equals("正常")){
                                        txtCommunicationStatus02.setTextColor(Color.parseColor("#00FF00"));
                                    } else {
                                        txtCommunicationStatus02.setTextColor(Color.parseColor(erColor));
                                    }

                                    if (section02.getString("PropelStatus").equals("贯通")){
                                        txtCommunicationStatus02.setTextColor(Color.parseColor(finishColor));
                                    }
                                }

                                // Shows the view directly, not as a bitmap, at the middle point of
                                // the first section with a y offset of -47. pts01 is never empty
                                // here because sections were collected only when they had
                                // coordinates.
                                InfoWindow infoWindow = new InfoWindow(popup, pts01.get(pts01.size() / 2), -47);
                                baiduMap.showInfoWindow(infoWindow);
                            }
                        }

                    } else {
                        // Failure reporting matches the other loaders.
                        Dialog.showDialog(getActivity(), response.has("msg") ? response.getString("msg") : "服务器异常", null);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Forwards the fragment lifecycle to the map view. The overlay lists are not cleared here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mMapView.onDestroy();
    }

    /**
     * onResume runs after onCreateView, so mMapView is assigned by then.
     */
    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mMapView.onPause();
    }
}
