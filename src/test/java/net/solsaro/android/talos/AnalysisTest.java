/*
 * Robolectric tests of two pages of line L1's item pager: the summary page (汇总统计) and the analysis
 * page (数据分析), together with the ParameterActivity that the analysis page starts for a result.
 * Most tests begin with openPage, which follows the app's own path through login, the detail
 * screen, its menu and the item list; page then finds the fragment under test. Charts are caught
 * as started WebViewActivity intents, and their data extra is parsed or fetched. Parameter choices
 * go through choose, which opens the screen from the recorded start, taps rows and then passes the
 * screen's result back to the pager by hand.
 */
package net.solsaro.android.talos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import net.solsaro.android.talos.activity.DataMonitorDetailActivity;
import net.solsaro.android.talos.activity.LoginActivity;
import net.solsaro.android.talos.activity.ParameterActivity;
import net.solsaro.android.talos.activity.ShieldItemsActivity;
import net.solsaro.android.talos.activity.ShieldItemsViewActivity;
import net.solsaro.android.talos.activity.WebViewActivity;
import net.solsaro.android.talos.fragment.FenXiFragment;
import net.solsaro.android.talos.fragment.HuiZongFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Pages 汇总统计 and 数据分析 of the data-item pager, and the parameter choice 数据分析 opens. */
public class AnalysisTest extends ServerTestCase {

    /** Opens the pager as the app does: line L1's detail screen, its menu, then that row of the item list. */
    static ShieldItemsViewActivity openPage(int index) {
        logIn("zhangsan", "123456");
        DataMonitorDetailActivity detail = open(DataMonitorDetailActivity.class,
                new Intent(app(), DataMonitorDetailActivity.class).putExtra("lineId", "L1").putExtra("topText", "P1-S1-左线"));
        // The ring number appears once the detail screen has its last record. The menu passes that
        // record on as lastDataString, which ringNum reads later.
        waitFor("the last data", () -> ((TextView) detail.findViewById(R.id.txtRingNum)).getText().length() > 0);
        detail.findViewById(R.id.right_image).performClick();
        ShieldItemsActivity items = open(ShieldItemsActivity.class, shadowOf(detail).getNextStartedActivity());
        // Row 15 opens the pager on the summary page and row 16 on the analysis page.
        shadowOf((ListView) items.findViewById(R.id.listItems)).performItemClick(index);
        Intent intent = shadowOf(items).getNextStartedActivity();
        assertEquals(ShieldItemsViewActivity.class.getName(), intent.getComponent().getClassName());
        ShieldItemsViewActivity pager = open(ShieldItemsViewActivity.class, intent);
        idle();
        return pager;
    }

    /** The view of the pager's page of that type. */
    static View page(ShieldItemsViewActivity pager, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of that type, and fails the test if
        // there is none.
        for (Fragment f : pager.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The ring being built, from the line's latest record the pager was opened with. */
    static int ringNum(ShieldItemsViewActivity pager) throws Exception {
        return new JSONObject(pager.getIntent().getStringExtra("lastDataString")).getInt("RingNum");
    }

    static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) out.add(spinner.getItemAtPosition(i).toString());
        return out;
    }

    /**
     * Formats the date offset days from now, using the default locale and time zone. The pattern
     * matters: yyyy-M-d gives unpadded day and month, as a date field shows after a pick.
     */
    static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    static Intent chart(ShieldItemsViewActivity pager) {
        // Waits for any started activity and only then checks that it is the chart screen. The
        // chart comes as a function name plus data rather than as a page address, which is why url
        // is absent.
        waitFor("the chart", () -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent intent = shadowOf(pager).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("landscape", intent.getStringExtra("orientation"));
        assertNull(intent.getStringExtra("url"));
        return intent;
    }

    static void search(View page, String toast) {
        page.findViewById(R.id.btnSearch).performClick();
        // A null toast means the caller expects no message and does not wait. Otherwise the test
        // waits for that exact text and then resets the toasts, so a later check cannot match this
        // one.
        if (toast != null) {
            waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
    }

    // ------------------------------------------------------------------ 汇总统计

    static void pickDate(View page, int id, int dayOffset) {
        // The date field opens a DatePickerDialog. The picker is moved to today plus dayOffset and
        // confirmed.
        page.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dayOffset);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void summaryOpensTheReportOfTheKindAndRangeAsAChart() throws Exception {
        ShieldItemsViewActivity pager = openPage(15);
        View page = page(pager, HuiZongFragment.class);
        Spinner kinds = page.findViewById(R.id.items);
        // Three report kinds, with the daily one selected. The default range runs from seven days
        // ago to today.
        assertEquals(Arrays.asList("日报", "周报", "月报"), items(kinds));
        assertEquals("日报", kinds.getSelectedItem().toString());
        assertEquals(day(-7, "yyyy-MM-dd"), text(page, R.id.txtBeginDate));
        assertEquals(day(0, "yyyy-MM-dd"), text(page, R.id.txtEndDate));

        // Picks the weekly report (index 1).
        kinds.setSelection(1);
        search(page, null);
        Intent chart = chart(pager);
        assertEquals("setChartD", chart.getStringExtra("functionName"));
        String data = chart.getStringExtra("data");
        assertTrue(data, data.startsWith("{unit:\"周报\",Data:["));
        // The data is a script literal with unquoted keys, not JSON, so only the array after Data:
        // is cut out. The 5 skips the characters of "Data:", and the final } is dropped; for
        // example {unit:"周报",Data:[…]} becomes […].
        JSONArray weeks = new JSONArray(data.substring(data.indexOf("Data:") + 5, data.length() - 1));
        JSONObject last = weeks.getJSONObject(weeks.length() - 1);
        // A weekly period is written as a range, with ~ between its ends.
        assertTrue(last.getString("Period"), last.getString("Period").contains("~"));
        assertEquals(ringNum(pager) - 1, last.getInt("RingEnd"));   // the last ring built
    }

    @Test
    public void summaryWantsAnEndAfterTheBeginAndARangeWithRecords() {
        ShieldItemsViewActivity pager = openPage(15);
        View page = page(pager, HuiZongFragment.class);
        // Setting the begin date to today, with the end date still at today, leaves no end after
        // the begin, so the search is rejected.
        pickDate(page, R.id.txtBeginDate, 0);
        search(page, "时间段输入不合法！");

        // A range from 400 to 390 days ago is valid, but the server has no records for it, so no
        // chart is started.
        pickDate(page, R.id.txtBeginDate, -400);
        pickDate(page, R.id.txtEndDate, -390);
        assertEquals(day(-390, "yyyy-M-d"), text(page, R.id.txtEndDate));
        search(page, "获取数据失败！");
        assertNull(shadowOf(pager).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ 数据分析 and its parameter choice

    /** The parameter screen the page started for its result, opened with that intent. */
    static ParameterActivity openParameters(ShieldItemsViewActivity pager) {
        // The parameter screen is started for a result and its intent is taken from the for-result
        // queue.
        ShadowActivity.IntentForResult forResult = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(ParameterActivity.class.getName(), forResult.intent.getComponent().getClassName());
        // The same start is also queued as a plain started activity. Taking it here keeps chart(),
        // which peeks that queue, from mistaking it for the chart.
        shadowOf(pager).getNextStartedActivity();
        ParameterActivity parameters = open(ParameterActivity.class, forResult.intent);
        ListView list = parameters.findViewById(R.id.listItems);
        // Rows exist only after the screen has its answer and has laid the list out. rows and tap
        // read only these laid-out children.
        waitFor("the parameters", () -> list.getChildCount() > 0);
        return parameters;
    }

    static List<String> rows(ParameterActivity parameters) {
        ListView list = parameters.findViewById(R.id.listItems);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A leading + marks a ticked row, so one string captures both the name and the tick.
            out.add((((CheckBox) row.findViewById(R.id.checkboxItem)).isChecked() ? "+" : "") + ((TextView) row.findViewById(R.id.txtText)).getText());
        }
        return out;
    }

    static void tap(ParameterActivity parameters, String name) {
        ListView list = parameters.findViewById(R.id.listItems);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.txtText)).getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("no row " + name);
    }

    /** Presses back and hands the result to the page, as the host does. */
    static Intent back(ShieldItemsViewActivity pager, ParameterActivity parameters) {
        // Back has to finish the screen and leave its result set.
        parameters.onBackPressed();
        assertTrue(parameters.isFinishing());
        Intent result = shadowOf(parameters).getResultIntent();
        // The screen's own intent is passed as the request, so the pager can match the result to
        // the request it made.
        shadowOf(pager).receiveResult(parameters.getIntent(), shadowOf(parameters).getResultCode(), result);
        idle();
        return result;
    }

    /**
     * Taps a side's button, opens the parameter screen, toggles each named row in turn, and goes
     * back so the page receives the choice.
     */
    static ParameterActivity choose(ShieldItemsViewActivity pager, View page, int button, String... names) {
        page.findViewById(button).performClick();
        ParameterActivity parameters = openParameters(pager);
        for (String name : names) tap(parameters, name);
        back(pager, parameters);
        return parameters;
    }

    /** The chart's {url:"…",token:"…"} literal, fetched as the page does. */
    static JSONObject analysis(Intent chart) throws Exception {
        assertEquals("setChartE", chart.getStringExtra("functionName"));
        // The data must be exactly {url:"…",token:"…"}: group 1 is the address and group 2 the
        // token, which must equal the stored one.
        Matcher m = Pattern.compile("\\{url:\"([^\"]*)\",token:\"([^\"]*)\"\\}").matcher(chart.getStringExtra("data"));
        assertTrue(chart.getStringExtra("data"), m.matches());
        assertEquals(userPrefs().getString("token", null), m.group(2));
        // The address is the analysis service from the app's resources, asked for line L1 with
        // further query parameters after it.
        assertTrue(m.group(1), m.group(1).startsWith(app().getString(R.string.i_GetTbmAnalysisData) + "?lineId=L1&"));
        JSONObject answer = new JSONObject(get(m.group(1)));
        assertTrue(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("Data");
    }

    static String names(JSONArray side) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < side.length(); i++) out.add(side.getJSONObject(i).getString("name"));
        // Joins the names with commas, the same form the page shows in txtLeft and txtRight.
        return String.join(",", out);
    }

    @Test
    public void analysisBringsBackBothSidesAndChartsTheRings() throws Exception {
        ShieldItemsViewActivity pager = openPage(16);
        View page = page(pager, FenXiFragment.class);
        int ring = ringNum(pager);
        // The default ring range runs from ten rings before the current one up to the current one.
        assertEquals(String.valueOf(ring - 10), text(page, R.id.txtStartRing));
        assertEquals(String.valueOf(ring), text(page, R.id.txtEndRing));

        choose(pager, page, R.id.btnLeft, "推进速度", "刀盘扭矩");
        assertEquals("推进速度,刀盘扭矩", text(page, R.id.txtLeft));
        choose(pager, page, R.id.btnRight, "土压(上)");
        assertEquals("土压(上)", text(page, R.id.txtRight));

        search(page, null);
        Intent chart = chart(pager);
        // In ring mode the query carries tp=0 and the ids of the chosen parameters, in the order
        // they were ticked.
        assertTrue(chart.getStringExtra("data"), chart.getStringExtra("data").contains("&left=101,103&right=201&startRing=" + (ring - 10) + "&endRing=" + ring + "&tp=0&"));
        JSONObject data = analysis(chart);
        assertEquals("推进速度,刀盘扭矩", names(data.getJSONArray("left")));
        assertEquals("土压(上)", names(data.getJSONArray("right")));
        // Ten rings are charted, starting at the start ring; with ring 600 that is 590 to 599, so
        // the current ring is not among the first ten.
        assertEquals(ring - 10, data.getJSONArray("rings").getInt(0));
        assertEquals(ring - 1, data.getJSONArray("rings").getInt(9));
    }

    static void pickDateTime(View page, int id, int dayOffset, int hour, int minute) {
        page.findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds one group: a DatePicker at child 0 and a TimePicker at child 1.
        // setHour and setMinute need API level 23.
        ViewGroup pickers = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dayOffset);
        ((DatePicker) pickers.getChildAt(0)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) pickers.getChildAt(1)).setHour(hour);
        ((TimePicker) pickers.getChildAt(1)).setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void analysisByTimeChartsThePickedRange() throws Exception {
        ShieldItemsViewActivity pager = openPage(16);
        View page = page(pager, FenXiFragment.class);
        page.findViewById(R.id.radioTime).performClick();
        // Time mode hides the ring fields and shows the date fields instead.
        assertEquals(View.GONE, page.findViewById(R.id.linearLayoutHuanshu).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.linearlayoutTime).getVisibility());
        // The fields also carry a time, so only their first ten characters (the date) are
        // compared. By default the range runs from yesterday to today.
        assertEquals(day(-1, "yyyy-MM-dd"), text(page, R.id.txtBeginDate).substring(0, 10));
        assertEquals(day(0, "yyyy-MM-dd"), text(page, R.id.txtEndDate).substring(0, 10));
        choose(pager, page, R.id.btnLeft, "总推力");

        // An end at 08:00 tomorrow lies in the future, so the search is refused.
        pickDateTime(page, R.id.txtEndDate, 1, 8, 0);
        assertEquals(day(1, "yyyy-MM-dd") + " 08:00", text(page, R.id.txtEndDate));
        search(page, "日期输入不合法!");

        pickDateTime(page, R.id.txtBeginDate, -3, 0, 0);
        pickDateTime(page, R.id.txtEndDate, -2, 23, 59);
        search(page, null);
        Intent chart = chart(pager);
        // In time mode the query carries tp=1 and the picked times, leaves right empty because
        // nothing was chosen there, and sends both rings as 0.
        assertTrue(chart.getStringExtra("data"), chart.getStringExtra("data").contains("&left=104&right=&tp=1&startDate="
                + day(-3, "yyyy-MM-dd") + " 00:00&endDate=" + day(-2, "yyyy-MM-dd") + " 23:59&startRing=0&endRing=0"));
        JSONObject data = analysis(chart);
        assertEquals("总推力", names(data.getJSONArray("left")));
        JSONArray times = data.getJSONArray("times");
        // A time on the start day shares the bare date's prefix and is longer, so it compares
        // greater. The first time must therefore fall on day −3 or later, and the last before day
        // −1 begins.
        assertTrue(times.getString(0).compareTo(day(-3, "yyyy-MM-dd")) > 0);
        assertTrue(times.getString(times.length() - 1).compareTo(day(-1, "yyyy-MM-dd")) < 0);
    }

    @Test
    public void analysisWantsAParameterAndRingsUpToTheCurrentOne() throws Exception {
        ShieldItemsViewActivity pager = openPage(16);
        View page = page(pager, FenXiFragment.class);
        // With no parameter on either side, the search stops before ringing the server.
        search(page, "参数不能为空!");

        choose(pager, page, R.id.btnRight, "刀盘转速");
        ((TextView) page.findViewById(R.id.txtEndRing)).setText(String.valueOf(ringNum(pager) + 1));
        search(page, "起始环号输入不合法!");
        assertNull(shadowOf(pager).getNextStartedActivity());
    }

    @Test
    public void parametersListTheLinesItemsLessTheOtherSideAndReturnTheTicked() {
        ShieldItemsViewActivity pager = openPage(16);
        View page = page(pager, FenXiFragment.class);
        // 刀盘转速 belongs to the 刀盘 type, which the right side then leaves out.
        choose(pager, page, R.id.btnLeft, "刀盘转速");

        // the right side: the other side's type (刀盘) is left out, 土压(中部) is empty in L1's record
        page.findViewById(R.id.btnRight).performClick();
        ParameterActivity parameters = openParameters(pager);
        assertEquals("选择右侧参数", ((TextView) parameters.findViewById(R.id.title_text)).getText().toString());
        assertEquals(Arrays.asList("土压(上)", "土压(右)", "土压(下)", "土压(左)"), rows(parameters));

        // The header icon opens the type dialog. Its spinner lists the remaining types, and the
        // test picks the third.
        parameters.findViewById(R.id.right_image).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner types = dialog.findViewById(R.id.types);
        assertEquals(Arrays.asList("土压", "同步注浆", "导向"), items(types));
        types.setSelection(2);
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the dialog reloads the list with the rows of the picked type.
        assertEquals(Arrays.asList("盾首水平偏差", "盾首垂直偏差", "盾尾水平偏差", "盾尾垂直偏差"), rows(parameters));

        tap(parameters, "盾尾垂直偏差");
        tap(parameters, "盾首水平偏差");
        // Tapping 盾尾垂直偏差 a second time unticks it, so only 盾首水平偏差 stays ticked.
        tap(parameters, "盾尾垂直偏差");
        assertEquals(Arrays.asList("+盾首水平偏差", "盾首垂直偏差", "盾尾水平偏差", "盾尾垂直偏差"), rows(parameters));
        Intent result = back(pager, parameters);
        // The result carries parallel id and name lists, plus the selected type as a string.
        assertEquals(Arrays.asList("401"), result.getStringArrayListExtra("ids"));
        assertEquals(Arrays.asList("盾首水平偏差"), result.getStringArrayListExtra("names"));
        assertEquals("4", result.getStringExtra("currentSelectType"));
        assertEquals("盾首水平偏差", text(page, R.id.txtRight));

        // the left side again: its own choice ticked, the right side's type (导向) left out
        page.findViewById(R.id.btnLeft).performClick();
        parameters = openParameters(pager);
        assertEquals(Arrays.asList("推进速度", "+刀盘转速", "刀盘扭矩", "总推力"), rows(parameters));
        parameters.findViewById(R.id.right_image).performClick();
        types = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.types);
        assertEquals(Arrays.asList("刀盘", "土压", "同步注浆"), items(types));
    }

    @Test
    public void aTickedParameterStaysChosenWhenItsRowIsBoundAgainOrTheTypeDialogIsCancelled() {
        ShieldItemsViewActivity pager = openPage(16);
        View page = page(pager, FenXiFragment.class);
        page.findViewById(R.id.btnLeft).performClick();
        ParameterActivity parameters = openParameters(pager);
        tap(parameters, "推进速度");
        ListView list = parameters.findViewById(R.id.listItems);
        ((android.widget.BaseAdapter) list.getAdapter()).notifyDataSetChanged();   // the list lays its rows out again
        idle();
        assertEquals("+推进速度", rows(parameters).get(0));
        parameters.findViewById(R.id.right_image).performClick();
        idle();
        // Cancelling the type dialog must leave both the list and the ticked choice unchanged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent result = back(pager, parameters);
        assertEquals(Arrays.asList("推进速度"), result.getStringArrayListExtra("names"));
        assertEquals("推进速度", text(page, R.id.txtLeft));
    }

    @Test
    public void aParameterScreenWithoutTheServersAnswerOpensNoTypesAndLeavesTheSideAsItWas() {
        ShieldItemsViewActivity pager = openPage(16);
        View page = page(pager, FenXiFragment.class);
        choose(pager, page, R.id.btnLeft, "推进速度");
        setNetwork(ConnectivityManager.TYPE_MOBILE);   // on mobile data the screen asks nothing
        page.findViewById(R.id.btnLeft).performClick();
        // Opened straight from the recorded start. On mobile data the list never loads, so the
        // dialog has no types spinner.
        ParameterActivity parameters = open(ParameterActivity.class, shadowOf(pager).getNextStartedActivityForResult().intent);
        parameters.findViewById(R.id.right_image).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.types));

        // the session ends: 确定 on its notice opens the login screen, and leaving that closes the app's screens
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // A token the server does not know, so the next parameter screen is answered with the
        // session-ended notice.
        userPrefs().edit().putString("token", "expired").commit();
        page.findViewById(R.id.btnLeft).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(pager).getNextStartedActivityForResult();
        ParameterActivity closed = open(ParameterActivity.class, forResult.intent);
        waitFor("the notice", () -> "超时，请重新登录！".equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaving the login screen that the notice started must also finish the parameter screen.
        open(LoginActivity.class, shadowOf(closed).getNextStartedActivity()).onBackPressed();
        assertTrue(closed.isFinishing());
        // The result of the closed screen is handed to the pager, and the side's earlier choice
        // must survive it.
        shadowOf(pager).receiveResult(forResult.intent, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        idle();
        assertEquals("推进速度", text(page, R.id.txtLeft));
    }
}
