/*
 * Opens ShieldItemsViewActivity the way ShieldItemsActivity does, at a chosen page, and checks
 * each page that queries the server against the server's own answer, fetched with the same token
 * through get. The corrections list is compared row by row, reversed. The plan and profile graphs
 * are drawn on a bitmap canvas and their paths and texts are read back through ShadowCanvas. The
 * materials, progress and time pages must open WebViewActivity with a chart function name and data
 * equal to the server's. Other users' lines, missing plans and empty ranges must show the matching
 * refusal.
 */
package net.solsaro.android.talos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import net.solsaro.android.talos.activity.ShieldItemsActivity;
import net.solsaro.android.talos.activity.ShieldItemsViewActivity;
import net.solsaro.android.talos.activity.WebViewActivity;
import net.solsaro.android.talos.custom.GuidingGraph;
import net.solsaro.android.talos.fragment.CaiLiaoFragment;
import net.solsaro.android.talos.custom.GuidingGraphP;
import net.solsaro.android.talos.singleton.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The data pages of the machine's pager that ask the server: corrections, plan and profile, materials, progress, time. */
public class ShieldQueriesTest extends ServerTestCase {

    /**
     * Page positions in ShieldItemsActivity's list. openPage clicks this position, and
     * DataItemsTest.page looks up the same index in the pager.
     */
    private static final int JIUPIAN = 4, CAILIAO = 5, FUSHI = 11, POUMIAN = 12, JINDU = 13, TIME = 14;

    private static JSONObject ask(String path) throws Exception {
        // get sends the signed-in user's token, so the answer is what that user's app would
        // receive.
        return new JSONObject(get(path));
    }

    /** The line's latest record, as DataMonitorDetailActivity hands it on. */
    private static JSONObject lastData(String lineId) throws Exception {
        // Returns only the record under "Data", the same shape the pages are handed as
        // lastDataString.
        return ask("api/datamonitordetail/gettbmlastdata?lineid=" + lineId).getJSONObject("Data");
    }

    /** Opens the pager at a page as ShieldItemsActivity does when the page's name is tapped. */
    private static ShieldItemsViewActivity openPage(JSONObject record, String lineId, int page) {
        // Set before either activity is built, so pages created during setup already see the line.
        Global.getInstance().setLineId(lineId);    // as the line's live data screen, which opens the items, sets it
        ShieldItemsActivity items = open(ShieldItemsActivity.class,
                new Intent().putExtra("lastDataString", record.toString()).putExtra("lineId", lineId));
        // Clicking the row makes ShieldItemsActivity start the pager. That intent is then built
        // into a running activity.
        shadowOf((ListView) items.findViewById(R.id.listItems)).performItemClick(page);
        return open(ShieldItemsViewActivity.class, shadowOf(items).getNextStartedActivity());
    }

    private static ViewPager pager(ShieldItemsViewActivity a) {
        return a.findViewById(R.id.device_viewpager);
    }

    /** Presses 查询 and returns the chart the page opened. */
    private static Intent search(ShieldItemsViewActivity a, View page) {
        page.findViewById(R.id.btnSearch).performClick();
        // The chart opens only after the server answers, so the test waits for a started activity
        // and does not read it at once.
        waitFor("the chart", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chart = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), chart.getComponent().getClassName());
        return chart;
    }

    private static void searchRefused(ShieldItemsViewActivity a, View page) {
        // Toasts are reset first, so the count starts at zero and only the toast from this press
        // can satisfy the wait.
        ShadowToast.reset();
        page.findViewById(R.id.btnSearch).performClick();
        waitFor("the refusal", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("获取数据失败！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static ShadowCanvas draw(View graph) {
        // Needs a laid-out graph with a non-zero width and height, because createBitmap rejects
        // zero sizes.
        Canvas canvas = new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888));
        graph.draw(canvas);
        return shadowOf(canvas);
    }

    /** The colours of the paths drawn: the route's, then the machine's front→middle and middle→tail segments. */
    private static List<Integer> pathColours(ShadowCanvas c) {
        List<Integer> out = new ArrayList<>();
        // Paths are listed in the order they were drawn. That order is what ties the three
        // expected colours to the route, the front-to-middle segment and the middle-to-tail
        // segment.
        for (int i = 0; i < c.getPathPaintHistoryCount(); i++) out.add(c.getDrawnPathPaint(i).getColor());
        return out;
    }

    private static void assertDrawsRouteAndMachine(View graph) {
        ShadowCanvas c = draw(graph);
        // A drawn plan has no text and exactly three paths, in the fixed order above.
        assertEquals(0, c.getTextHistoryCount());
        assertEquals(List.of(Color.parseColor("#555555"), Color.parseColor("#9B0088"), Color.parseColor("#168888")), pathColours(c));
    }

    private static void assertDrawsNoPlanNotice(View graph) {
        ShadowCanvas c = draw(graph);
        // Without plan data, the only thing drawn is the notice text, with no path at all.
        assertEquals(1, c.getTextHistoryCount());
        assertEquals("尚未上传线路规划数据", c.getDrawnTextEvent(0).text);
        assertEquals(0, c.getPathPaintHistoryCount());
    }

    // ------------------------------------------------------------------ 纠偏量

    @Test
    public void correctionsOfTheCurrentRingAreListedNewestFirst() throws Exception {
        logIn("zhangsan", "123456");
        JSONObject record = lastData("L1");
        ShieldItemsViewActivity a = openPage(record, "L1", JIUPIAN);
        ListView list = DataItemsTest.page(a, JIUPIAN).findViewById(R.id.listOffset);
        // The adapter is set only when the corrections arrive, so a null adapter means nothing has
        // come back yet.
        waitFor("the corrections", () -> list.getAdapter() != null);

        // The server's corrections for the record's ring. The list shows them reversed, so row i
        // is entry length-1-i. With three entries, row 0 is entry 2 and row 2 is entry 0.
        JSONArray sent = ask("api/GetTbmOffset?lineid=L1&ringNum=" + record.getInt("RingNum")).getJSONArray("Data");
        assertEquals(sent.length(), list.getAdapter().getCount());
        for (int i = 0; i < sent.length(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            JSONObject o = sent.getJSONObject(sent.length() - 1 - i);
            assertEquals(o.getString("Ring"), text(row, R.id.txtRingNum));
            assertEquals(o.getString("H"), text(row, R.id.txtHorizontal));
            assertEquals(o.getString("V"), text(row, R.id.txtVertical));
        }
        // L1 is tunnelling: the newest correction is the last ring built, below the one being built
        assertEquals(String.valueOf(record.getInt("RingNum") - 1), text(list.getAdapter().getView(0, null, list), R.id.txtRingNum));
    }

    @Test
    public void aLineTheUserMayNotSeeIsRefusedOnTheCorrectionsAndPlanPages() throws Exception {
        logIn("zhangsan", "123456");
        // The record is fetched while zhangsan is signed in, then reused under lisi, whose token
        // the server refuses for L1.
        JSONObject record = lastData("L1");
        userPrefs().edit().clear().commit();                      // 切换帐号, as MyFragment does
        logIn("lisi", "654321");                                  // L1 (project P1) is not lisi's
        userPrefs().edit().putBoolean("isUpdateOverview", false).commit();   // the pages load the record they were given

        openPage(record, "L1", JIUPIAN);
        waitFor("the corrections' refusal", () -> ShadowToast.showedToast("获取纠偏量数据失败"));

        ShieldItemsViewActivity a = openPage(record, "L1", FUSHI);
        waitFor("the plan's refusal", () -> ShadowToast.showedToast("获取里程失败"));
        // After the refusal, the graph never receives a mileage answer, so it stays null.
        assertNull(((GuidingGraph) DataItemsTest.page(a, FUSHI).findViewById(R.id.guidingGraph)).getMileage());
    }

    // ------------------------------------------------------------------ 俯视图 / 剖面图

    @Test
    public void planViewDrawsTheRouteAroundTheMachineAndTheMachine() throws Exception {
        logIn("zhangsan", "123456");
        JSONObject record = lastData("L1");
        ShieldItemsViewActivity a = openPage(record, "L1", FUSHI);
        GuidingGraph graph = DataItemsTest.page(a, FUSHI).findViewById(R.id.guidingGraph);
        // The mileage is set once the plan answer arrives. It is a JSON string holding PlanData,
        // FrontLen and BackLen.
        waitFor("the plan", () -> graph.getMileage() != null);

        JSONObject plan = new JSONObject(graph.getMileage());
        JSONArray points = plan.getJSONArray("PlanData");
        double j001 = record.getDouble("J001");
        assertTrue(points.length() >= 2);
        // The route must start behind the machine's tail. The tail lies at J001 minus FrontLen
        // minus BackLen, so the drawn route covers the whole machine.
        assertTrue(points.getJSONObject(0).getDouble("Mileage") < j001 - plan.getDouble("FrontLen") - plan.getDouble("BackLen"));
        assertTrue(points.getJSONObject(points.length() - 1).getDouble("Mileage") > j001);
        // The graph keeps its own copy of the latest record. Its J411 must match the record the
        // test fetched.
        assertEquals(record.getString("J411"), new JSONObject(graph.getLastData()).getString("J411"));
        assertDrawsRouteAndMachine(graph);
    }

    @Test
    public void profileDrawsTheRouteAroundTheMachineAndTheMachine() throws Exception {
        logIn("zhangsan", "123456");
        JSONObject record = lastData("L5");
        ShieldItemsViewActivity a = openPage(record, "L5", POUMIAN);
        GuidingGraphP graph = DataItemsTest.page(a, POUMIAN).findViewById(R.id.guidingGraphP);
        waitFor("the plan", () -> graph.getMileage() != null);

        JSONArray points = new JSONObject(graph.getMileage()).getJSONArray("PlanData");
        double j001 = record.getDouble("J001");
        assertTrue(points.getJSONObject(0).getDouble("Mileage") < j001);
        assertTrue(points.getJSONObject(points.length() - 1).getDouble("Mileage") > j001);
        // Profile points carry a height, Coordinate_Z, which the plan points are not asserted to
        // have.
        assertTrue(points.getJSONObject(0).has("Coordinate_Z"));
        assertEquals(record.getString("J432"), new JSONObject(graph.getLastData()).getString("J432"));
        assertDrawsRouteAndMachine(graph);
        // the machine's front is drawn J412 px off the route where it stands, on the route's own height scale
        ShadowCanvas c = draw(graph);
        List<ShadowPath.Point> route = shadowOf(c.getDrawnPath(0)).getPoints();
        ShadowPath.Point front = shadowOf(c.getDrawnPath(1)).getPoints().get(0);
        // Starts at 1, so p, the point before the first route point at or past the front's x,
        // always exists.
        int i = 1;
        while (route.get(i).getX() < front.getX()) i++;
        ShadowPath.Point p = route.get(i - 1), q = route.get(i);
        // Linear interpolation of the route's y at the front's x. For p=(100,50), q=(200,70) and
        // front x 150, routeY is 60. With J412 at 5, the front must then be at y 55, within 0.5.
        float routeY = p.getY() + (q.getY() - p.getY()) * (front.getX() - p.getX()) / (q.getX() - p.getX());
        assertEquals(routeY - (float) record.getDouble("J412"), front.getY(), 0.5);
    }

    @Test
    public void theGraphsDrawTheMachineFromTheRecordTheyAskedThePlanFor() throws Exception {
        logIn("zhangsan", "123456");
        JSONObject now = lastData("L1");
        // the record the pager was opened with is an earlier one, 20 rings back
        JSONObject earlier = new JSONObject(now.toString()).put("RingNum", now.getInt("RingNum") - 20)
                .put("J001", String.format("%.2f", now.getDouble("J001") - 30)).put("J411", "12.5").put("J412", "-8.4");
        ShieldItemsViewActivity a = openPage(earlier, "L1", FUSHI);
        GuidingGraph plan = DataItemsTest.page(a, FUSHI).findViewById(R.id.guidingGraph);
        waitFor("the plan", () -> plan.getMileage() != null);
        // The plan graph's last data carries the current record's values, not the earlier copy it
        // was opened with.
        assertEquals(now.getString("J001"), new JSONObject(plan.getLastData()).getString("J001"));
        assertEquals(now.getString("J411"), new JSONObject(plan.getLastData()).getString("J411"));

        // Moving the pager to the profile page makes that page ask for its own plan. The wait
        // below covers that request.
        pager(a).setCurrentItem(POUMIAN);
        GuidingGraphP profile = DataItemsTest.page(a, POUMIAN).findViewById(R.id.guidingGraphP);
        waitFor("the profile", () -> profile.getMileage() != null);
        assertEquals(now.getString("J001"), new JSONObject(profile.getLastData()).getString("J001"));
        assertEquals(now.getString("J412"), new JSONObject(profile.getLastData()).getString("J412"));
    }

    @Test
    public void aLineWithoutPlanDrawsTheNotice() throws Exception {
        logIn("lisi", "654321");
        // lisi's line L6 has no plan uploaded. An answer still arrives, so the mileage becomes
        // non-null, and the graph draws the notice instead of paths.
        JSONObject record = lastData("L6");
        ShieldItemsViewActivity a = openPage(record, "L6", FUSHI);
        GuidingGraph plan = DataItemsTest.page(a, FUSHI).findViewById(R.id.guidingGraph);
        waitFor("the plan", () -> plan.getMileage() != null);
        assertDrawsNoPlanNotice(plan);

        pager(a).setCurrentItem(POUMIAN);
        GuidingGraphP profile = DataItemsTest.page(a, POUMIAN).findViewById(R.id.guidingGraphP);
        waitFor("the profile", () -> profile.getMileage() != null);
        assertDrawsNoPlanNotice(profile);
    }

    // ------------------------------------------------------------------ 材料消耗统计

    @Test
    public void materialsChartOfTheChosenMaterialPerRing() throws Exception {
        logIn("zhangsan", "123456");
        JSONObject record = lastData("L1");
        int ring = record.getInt("RingNum");
        ShieldItemsViewActivity a = openPage(record, "L1", CAILIAO);
        View page = DataItemsTest.page(a, CAILIAO);
        // The ring range defaults to the ten rings before the current one: ring minus 10 to ring.
        assertEquals(String.valueOf(ring - 10), text(page, R.id.txtStartRing));
        assertEquals(String.valueOf(ring), text(page, R.id.txtEndRing));
        Spinner items = page.findViewById(R.id.items);
        assertEquals(View.VISIBLE, items.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) names.add(items.getItemAtPosition(i).toString());
        // This machine's four materials, in spinner order. Index 2 is the one chosen below.
        assertEquals(List.of("同步注浆量", "泡沫量", "膨润土量", "盾尾油脂量"), names);

        items.setSelection(2);
        Intent chart = search(a, page);
        assertEquals("setChartA", chart.getStringExtra("functionName"));
        assertEquals("landscape", chart.getStringExtra("orientation"));
        JSONObject data = new JSONObject(chart.getStringExtra("data"));
        assertEquals("膨润土量", data.getString("name"));
        assertEquals("I000", data.getString("columnName"));
        // The chart's rings run from ring minus 10 to ring minus 1. With ring 500, that is 490 to
        // 499.
        assertEquals(ring - 10, data.getJSONArray("rings").getInt(0));
        assertEquals(ring - 1, data.getJSONArray("rings").getInt(data.getJSONArray("rings").length() - 1));
        // The chart data must equal, text for text, the server's answer for the same range and
        // column with the machine type TBM_TY.
        assertEquals(ask("api/GetTbmMaterialConsumptionData?lineId=L1&startRing=" + (ring - 10) + "&endRing=" + ring
                + "&columnName=I000&tbmType=TBM_TY").getJSONObject("Data").toString(), data.toString());
    }

    @Test
    public void anNsMachineListsItsOwnMaterials() throws Exception {
        logIn("zhangsan", "123456");
        ShieldItemsViewActivity a = openPage(lastData("L2"), "L2", CAILIAO);
        Spinner items = DataItemsTest.page(a, CAILIAO).findViewById(R.id.items);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) names.add(items.getItemAtPosition(i).toString());
        // L2's machine lists a different set of materials from L1's. The choice at index 1 must
        // carry that machine's own name into the chart.
        assertEquals(List.of("同步注浆量", "HBW密封油脂总量", "润滑油脂总量", "盾尾油脂量"), names);

        items.setSelection(1);
        JSONObject data = new JSONObject(search(a, DataItemsTest.page(a, CAILIAO)).getStringExtra("data"));
        assertEquals("HBW密封油脂总量", data.getString("name"));
    }

    @Test
    public void materialsTurnedWithThePhoneAskNothingWithoutAMaterial() throws Exception {
        logIn("zhangsan", "123456");
        ShieldItemsViewActivity a = Robolectric.buildActivity(ShieldItemsViewActivity.class,
                openPage(lastData("L1"), "L1", CAILIAO).getIntent()).setup().recreate().get();   // the pages come back without the record
        AnalysisTest.page(a, CaiLiaoFragment.class).findViewById(R.id.btnSearch).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ 进度统计

    @Test
    public void progressChartOfTheLastWeek() throws Exception {
        logIn("zhangsan", "123456");
        ShieldItemsViewActivity a = openPage(lastData("L1"), "L1", JINDU);
        View page = DataItemsTest.page(a, JINDU);
        // The expected dates are built with zero padding, the form the page fills in by default.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        String today = f.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, -7);
        String weekAgo = f.format(day.getTime());
        assertEquals(weekAgo, text(page, R.id.txtBeginDate));
        assertEquals(today, text(page, R.id.txtEndDate));

        Intent chart = search(a, page);
        assertEquals("setChartC", chart.getStringExtra("functionName"));
        // The progress and time charts carry no orientation, while the materials chart asks for
        // landscape.
        assertNull(chart.getStringExtra("orientation"));
        JSONObject data = new JSONObject(chart.getStringExtra("data"));
        // A week back through today, both included, gives eight dates. Index 0 is the week-ago
        // date and index 7 is today.
        assertEquals(8, data.getJSONArray("dates").length());
        assertEquals(weekAgo, data.getJSONArray("dates").getString(0));
        assertEquals(today, data.getJSONArray("dates").getString(7));
        assertTrue(data.getJSONArray("rings").getInt(3) > 0);
        assertEquals(ask("api/GetTbmProcessData?lineId=L1&startDate=" + weekAgo + "&endDate=" + today).getJSONObject("Data").toString(),
                data.toString());
    }

    private static void pick(View page, int field, Calendar date) {
        // Tapping the field opens a DatePickerDialog. The dialog's date is set and its positive
        // button pressed, then the looper is idled so the field's text updates.
        page.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void progressPeriodMustEndAfterItBegins() throws Exception {
        logIn("zhangsan", "123456");
        ShieldItemsViewActivity a = openPage(lastData("L1"), "L1", JINDU);
        View page = DataItemsTest.page(a, JINDU);
        Calendar today = Calendar.getInstance();
        pick(page, R.id.txtBeginDate, today);                         // the picker opens on today
        // Calendar months start at 0, hence the added 1, and nothing is zero-padded. For example,
        // 5 March shows as year-3-5.
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH),
                text(page, R.id.txtBeginDate));
        page.findViewById(R.id.btnSearch).performClick();
        // A begin date equal to the end date is refused with a toast before any request is sent.
        // settle then confirms that no chart opens late.
        assertEquals("时间段输入不合法！", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());

        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
        pick(page, R.id.txtBeginDate, threeDaysAgo);                  // picked dates come unpadded (yyyy-M-d)
        JSONObject data = new JSONObject(search(a, page).getStringExtra("data"));
        // Three days back through today, both included, gives four dates, even though the begin
        // field now holds an unpadded date.
        assertEquals(4, data.getJSONArray("dates").length());
    }

    // ------------------------------------------------------------------ 时间统计

    @Test
    public void timeChartOfTheRingRange() throws Exception {
        logIn("zhangsan", "123456");
        JSONObject record = lastData("L1");
        int ring = record.getInt("RingNum");
        ShieldItemsViewActivity a = openPage(record, "L1", TIME);
        View page = DataItemsTest.page(a, TIME);
        // The time page has no material choice, so its item row is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.linearItems).getVisibility());
        assertEquals(String.valueOf(ring - 10), text(page, R.id.txtStartRing));
        assertEquals(String.valueOf(ring), text(page, R.id.txtEndRing));

        ((EditText) page.findViewById(R.id.txtStartRing)).setText(String.valueOf(ring - 5));
        Intent chart = search(a, page);
        assertEquals("setChartB", chart.getStringExtra("functionName"));
        assertNull(chart.getStringExtra("orientation"));
        JSONObject data = new JSONObject(chart.getStringExtra("data"));
        // A start of ring minus 5 gives five rings, from ring minus 5 to ring minus 1, each with a
        // positive minute count.
        assertEquals(5, data.getJSONArray("rings").length());
        assertEquals(ring - 5, data.getJSONArray("rings").getInt(0));
        assertTrue(data.getJSONArray("minutes").getInt(0) > 0);
        assertEquals(ask("api/GetTbmTimeStatisticsData?lineId=L1&startRing=" + (ring - 5) + "&endRing=" + ring).getJSONObject("Data").toString(),
                data.toString());
    }

    // ------------------------------------------------------------------ refusals of the statistics

    @Test
    public void statisticsOfRangesWithoutRingsAreRefused() throws Exception {
        logIn("lisi", "654321");
        // lisi's line L6 has broken through, so the ranges asked below contain no built rings, and
        // each search must end in the failure toast.
        ShieldItemsViewActivity a = openPage(lastData("L6"), "L6", CAILIAO);   // L6 broke through about twelve days ago
        View materials = DataItemsTest.page(a, CAILIAO);
        ((EditText) materials.findViewById(R.id.txtStartRing)).setText("1");
        ((EditText) materials.findViewById(R.id.txtEndRing)).setText("10");
        searchRefused(a, materials);

        pager(a).setCurrentItem(JINDU);
        // The progress page keeps its default last-week period, in which L6 built no ring.
        searchRefused(a, DataItemsTest.page(a, JINDU));                              // no ring in the last week

        pager(a).setCurrentItem(TIME);
        View time = DataItemsTest.page(a, TIME);
        ((EditText) time.findViewById(R.id.txtStartRing)).setText("1");
        ((EditText) time.findViewById(R.id.txtEndRing)).setText("10");
        // The time page gets the same ring range 1 to 10 as the materials page, and is refused the
        // same way.
        searchRefused(a, time);
    }
}
