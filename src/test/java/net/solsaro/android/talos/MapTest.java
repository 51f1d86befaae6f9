/*
 * Opens the main screen's map tab and inspects what the map fragment drew: project labels, station
 * polygons with hidden name labels, section popups as markers, and a polyline per route plus one
 * for its built part. Helpers filter getOverlays() by each overlay's options type, so the checks
 * depend on the order and kind of overlays added. setMapStatus changes the zoom, which should show
 * station names above 13 and popups from 16.
 */
package net.solsaro.android.talos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;

import net.solsaro.android.talos.activity.MainActivity;
import net.solsaro.android.talos.fragment.MapFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapTest extends ServerTestCase {

    /** Taps the 地图 tab and returns the map view the tab shows. */
    private static TextureMapView tapMap(MainActivity main) {
        main.findViewById(R.id.main_map).performClick();
        // Idling lets the tab's fragment transaction commit before the container is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.mainContainer) instanceof MapFragment);
        return main.findViewById(R.id.bmapView);
    }

    private static <T> List<T> options(BaiduMap map, Class<T> type) {
        List<T> out = new ArrayList<>();
        // type.isInstance filters on each overlay's options, and the result keeps the map's
        // drawing order.
        for (Overlay o : map.getOverlays()) if (type.isInstance(o.getOptions())) out.add(type.cast(o.getOptions()));
        return out;
    }

    private static List<Overlay> overlays(BaiduMap map, Class<?> type) {
        List<Overlay> out = new ArrayList<>();
        for (Overlay o : map.getOverlays()) if (type.isInstance(o.getOptions())) out.add(o);
        return out;
    }

    private static void waitForMap(BaiduMap map) {
        // Waits for 7 labels (the 2 projects and 5 station names asserted later) and 3 popup
        // markers.
        waitFor("projects, stations and sections", () -> options(map, TextOptions.class).size() == 7 && options(map, MarkerOptions.class).size() == 3);
    }

    private static TextOptions label(BaiduMap map, String text) {
        for (TextOptions t : options(map, TextOptions.class)) if (text.equals(t.getText())) return t;
        throw new AssertionError("no label " + text);
    }

    /** The station names: the labels hidden at the start zoom. */
    private static List<Overlay> stationNames(BaiduMap map) {
        List<Overlay> out = new ArrayList<>();
        // Relies on the start zoom hiding only station names; at other zooms a visible station
        // name would be missed.
        for (Overlay o : overlays(map, TextOptions.class)) if (!o.isVisible()) out.add(o);
        return out;
    }

    private static int ring(View popup, int id) {
        // Keeps only the current-ring digits, e.g. 600/600 after the prefix gives 600; any other
        // text leaves the string unchanged and parseInt throws.
        return Integer.parseInt(text(popup, id).replaceAll("^当前环：(\\d+)/\\d+$", "$1"));
    }

    private static void assertAt(double lat, double lng, LatLng at) {
        assertEquals(lat, at.latitude, 1e-6);
        assertEquals(lng, at.longitude, 1e-6);
    }

    private static void zoom(BaiduMap map, float zoom) {
        // Keeps the current target and changes only the zoom, which should set off the fragment's
        // zoom handling.
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(map.getMapStatus().target).zoom(zoom).build()));
    }

    @Test
    public void mapTabDrawsTheUsersProjectsStationsAndSections() {
        BaiduMap map = tapMap(openMain(logIn("zhangsan", "123456")).get()).getMap();
        assertAt(23.13, 113.29, map.getMapStatus().target);
        assertEquals(12f, map.getMapStatus().zoom, 0);
        waitForMap(map);

        // projects (P1, P2) as labels; stations of P1, P2 as polygons with a hidden label at their centre (answers come in any order)
        List<String> projects = new ArrayList<>(), stations = new ArrayList<>();
        // Visibility at zoom 12 splits the labels: visible ones are projects and hidden ones are
        // station names.
        for (Overlay o : overlays(map, TextOptions.class)) (o.isVisible() ? projects : stations).add(((TextOptions) o.getOptions()).getText());
        assertEquals(Arrays.asList("广州地铁11号线", "广州地铁12号线"), projects);
        assertEquals(Arrays.asList("体育西路站", "杨箕站", "东山口站", "公园前站", "纪念堂站"), stations);
        assertAt(23.129, 113.308, label(map, "广州地铁11号线").getPosition());
        assertAt(23.1335, 113.322, label(map, "体育西路站").getPosition());
        List<PolygonOptions> polygons = options(map, PolygonOptions.class);
        assertEquals(5, polygons.size());
        // Pins two of the first polygon's points: same longitude 113.3208, latitudes 0.0008 apart.
        assertAt(23.1331, 113.3208, polygons.get(0).getPoints().get(0));
        assertAt(23.1339, 113.3208, polygons.get(0).getPoints().get(3));

        // popups: S1 (L1, L2), S2 (L3 broken through, L4 not started), S3 (L5 alone); hidden at zoom 12
        List<Overlay> markers = overlays(map, MarkerOptions.class);
        for (Overlay m : markers) assertFalse(m.isVisible());
        View s1 = ((MarkerOptions) markers.get(0).getOptions()).getIcon().getView();
        View s2 = ((MarkerOptions) markers.get(1).getOptions()).getIcon().getView();
        View s3 = ((MarkerOptions) markers.get(2).getOptions()).getIcon().getView();
        assertEquals("广州地铁11号线-体育西路站-杨箕站-左线", text(s1, R.id.txtSection));
        assertEquals("通信状态：中断", text(s1, R.id.txtCommunicationStatus1));
        assertEquals(Color.RED, ((TextView) s1.findViewById(R.id.txtCommunicationStatus1)).getCurrentTextColor());
        assertEquals("当前环：600/600", text(s2, R.id.txtLink));
        assertEquals("推进状态：贯通", text(s2, R.id.txtStatus));
        assertEquals("总环号：/600", text(s2, R.id.txtLink1));
        assertEquals("未部署", text(s2, R.id.txtTime1));
        assertEquals("广州地铁12号线-公园前站-纪念堂站-左线", text(s3, R.id.txtSection));
        // Current rings of L1, L2 and L5 are read from the popups so that the built-part lengths
        // can be checked against them.
        int l1 = ring(s1, R.id.txtLink), l2 = ring(s1, R.id.txtLink1), l5 = ring(s3, R.id.txtLink);

        // each route (one point a ring) in its colour, its built part over it: OK yellow, broken red, broken through green
        List<String> lines = new ArrayList<>();
        for (PolylineOptions p : options(map, PolylineOptions.class))
            lines.add(String.format("#%06X×%d", p.getColor() & 0xFFFFFF, p.getPoints().size()));
        // Route then built part for L1, L2 and L3, L4 with its route only, then L5's pair; a built
        // part's point count equals its current ring.
        assertEquals(Arrays.asList("#1E90FF×820", "#FFFF00×" + l1, "#1E90FF×820", "#FF0000×" + l2,
                "#6A5ACD×600", "#00FF00×600", "#CCCCCC×600", "#FF8C00×950", "#FFFF00×" + l5), lines);
        // L1 is partly built: more than one ring and fewer than the 820 of its route.
        assertTrue(l1 > 1 && l1 < 820);
        PolylineOptions route = options(map, PolylineOptions.class).get(0), built = options(map, PolylineOptions.class).get(1);
        // The built part's last point equals the route's point at the same index, so it traces the
        // route.
        assertAt(route.getPoints().get(l1 - 1).latitude, route.getPoints().get(l1 - 1).longitude, built.getPoints().get(l1 - 1));
    }

    @Test
    public void stationNamesShowAboveZoom13AndPopupsFromZoom16() {
        BaiduMap map = tapMap(openMain(logIn("zhangsan", "123456")).get()).getMap();
        waitForMap(map);
        List<Overlay> stationNames = stationNames(map), popups = overlays(map, MarkerOptions.class);
        assertEquals(5, stationNames.size());

        // Zoom 13 is not above 13, so names stay hidden; 14 shows them, while popups, needing 16,
        // stay hidden.
        zoom(map, 13);
        assertFalse(stationNames.get(0).isVisible());
        zoom(map, 14);
        for (Overlay o : stationNames) assertTrue(o.isVisible());
        assertFalse(popups.get(0).isVisible());
        zoom(map, 16);
        for (Overlay o : popups) assertTrue(o.isVisible());
        zoom(map, 12);
        assertFalse(stationNames.get(4).isVisible());
        assertFalse(popups.get(2).isVisible());
        // Back at 12 both kinds hide again, leaving the two project labels as the only visible
        // text.
        assertEquals(2, overlays(map, TextOptions.class).size() - stationNames(map).size());
    }

    @Test
    public void mapViewFollowsTheFragmentsResumePauseAndDestroy() {
        ActivityController<MainActivity> main = openMain(logIn("zhangsan", "123456"));
        TextureMapView view = tapMap(main.get());
        // The view's state string tracks the activity: pause and resume pass through to it.
        assertEquals("resumed", view.getState());
        main.pause();
        assertEquals("paused", view.getState());
        main.resume();
        assertEquals("resumed", view.getState());
        main.get().findViewById(R.id.main_overview).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("destroyed", view.getState());
    }

    @Test
    public void aFailedAnswerShowsTheServersMessage() {
        ActivityController<MainActivity> main = openMain(logIn("zhangsan", "123456"));
        // Replaces the stored user id after login, so the map's request names a user whose lookup
        // the server refuses, as the expected message shows.
        userPrefs().edit().putString("id", "9").commit();
        BaiduMap map = tapMap(main.get()).getMap();
        waitFor("the server's message", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView message = d.findViewById(android.R.id.message);
                if (d.isShowing() && message != null && "用户不存在：9".contentEquals(message.getText())) return true;
            }
            return false;
        });
        // The projects still arrive (7 labels), but no polyline is drawn after the failed answer.
        waitFor("the projects", () -> options(map, TextOptions.class).size() == 7);
        assertTrue(options(map, PolylineOptions.class).isEmpty());
    }
}
