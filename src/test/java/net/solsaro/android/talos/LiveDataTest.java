/*
 * Drives the live-data screen against the server from ServerTestCase. Each field the screen shows
 * is checked against the record that the menu intent carries in lastDataString, so that extra
 * supplies the expected values. The isUpdateOverview preference, written before opening, picks the
 * path. With it off, the screen loads one record itself. With it on, the screen binds
 * UpdateLastDataService and asks for it to be started, and the service arms a ten-second alarm for
 * UpdateLastDataReceiver, which starts the service again. The helpers run in order (setup, bound,
 * runStartedService, waitForRecord), because the bind, the start request and the record each
 * arrive through the main looper or later.
 */
package net.solsaro.android.talos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import net.solsaro.android.talos.activity.DataMonitorDetailActivity;
import net.solsaro.android.talos.activity.ShieldItemsActivity;
import net.solsaro.android.talos.activity.ShieldItemsViewActivity;
import net.solsaro.android.talos.receiver.UpdateLastDataReceiver;
import net.solsaro.android.talos.service.UpdateLastDataService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** A machine's live data (DataMonitorDetailActivity) and its automatic refresh through UpdateLastDataService. */
public class LiveDataTest extends ServerTestCase {

    /**
     * Passed as the topText extra and expected back unchanged in txtTopText.
     */
    static final String TOP_TEXT = "广州地铁11号线-体育西路站-杨箕站-左线";

    /** A value as the screens show it: the double rounded half up to the decimals, trailing zeros dropped, then the unit. */
    static String shown(JSONObject record, String key, int decimals, String unit) throws Exception {
        // new BigDecimal(double) keeps the exact binary value, so "1.005" becomes 1.00499…, which
        // rounds to 1.00 and is stripped to "1" where decimal rounding would give 1.01;
        // toPlainString keeps a stripped 100 from printing as 1E+2.
        return new BigDecimal(Double.parseDouble(record.getString(key))).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " " + unit;
    }

    static String shown(JSONObject record, String key, String unit) throws Exception {
        // Two decimals is the scale every field check in this class uses.
        return shown(record, key, 2, unit);
    }

    static ShadowAlarmManager alarms() {
        // Shadow of the application's AlarmManager, letting tests peek at, pop or fire the alarms
        // the service schedules; peek leaves the alarm scheduled, while getNextScheduledAlarm
        // removes it.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** A screen has bound the service: its listener is set once the connection is made. */
    static void bound() {
        // Runs queued main-thread work first, then checks only that some connection is recorded as
        // bound.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(app()).getBoundServiceConnections().isEmpty());
    }

    /** Runs the service for the start request a screen (or the receiver) made, as the system would. */
    static void runStartedService() {
        // Idles so that the start request is recorded; only the first recorded start is checked to
        // name UpdateLastDataService before runStartedServices performs the requests.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateLastDataService.class.getName(), StartedServices.started.get(0).getComponent().getClassName());
        runStartedServices();
    }

    /** Opens a line's live data as an overview row does; with refresh on, runs the service it starts. */
    static ActivityController<DataMonitorDetailActivity> openLive(String lineId, String topText) {
        // setup() runs create, start and resume, after which the screen must already have bound
        // the service, as bound() asserts.
        ActivityController<DataMonitorDetailActivity> c = Robolectric.buildActivity(DataMonitorDetailActivity.class,
                new Intent(app(), DataMonitorDetailActivity.class).putExtra("lineId", lineId).putExtra("topText", topText)).setup();
        bound();
        // Defaults to true, so a test that never writes isUpdateOverview, like the no-data refresh
        // test, takes the service path.
        if (userPrefs().getBoolean("isUpdateOverview", true)) runStartedService();
        return c;
    }

    static void waitForRecord(DataMonitorDetailActivity a) {
        // Polls until the ring-number text is non-empty, the sign that a record has been shown; no
        // value is compared here.
        waitFor("the record", () -> text(a, R.id.txtRingNum).length() > 0);
    }

    /** Taps the menu icon and returns the ShieldItemsActivity intent it starts. */
    static Intent menu(DataMonitorDetailActivity a) {
        // Before a record has arrived the click starts nothing, as the refresh test shows, so
        // callers wait for the record first.
        a.findViewById(R.id.right_image).performClick();
        // getNextStartedActivity consumes the intent, so each further menu call needs another
        // click.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShieldItemsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static void assertShowsRecord(DataMonitorDetailActivity a, JSONObject r) throws Exception {
        assertEquals(r.getString("RingNum"), text(a, R.id.txtRingNum));
        assertEquals(r.getString("TbmName"), text(a, R.id.txtTbmName));
        // The bottom text joins Datetime and TotalRing with fixed labels and two spaces; any
        // spacing change breaks this check.
        assertEquals("时间:" + r.getString("Datetime") + "  总环数:" + r.getString("TotalRing"), text(a, R.id.txtBottomText));
        assertEquals(shown(r, "J001", "m"), text(a, R.id.txtJ001));
        assertEquals(shown(r, "K001", "Min"), text(a, R.id.txtK001));
        assertEquals(shown(r, "K002", "Min"), text(a, R.id.txtK002));
        assertEquals(shown(r, "K003", "Min"), text(a, R.id.txtK003));
        assertEquals(shown(r, "B001", "mm/min"), text(a, R.id.txtB001));
        assertEquals(shown(r, "B002", "rpm"), text(a, R.id.txtB002));
        assertEquals(shown(r, "Stroke", "mm"), text(a, R.id.txtStroke));
        assertEquals(shown(r, "B003", "mm/rpm"), text(a, R.id.txtB003));
        assertEquals(shown(r, "B004", "KN·m"), text(a, R.id.txtB004));
        assertEquals(shown(r, "B006", "KN"), text(a, R.id.txtB006));
        assertEquals(shown(r, "B007", "bar"), text(a, R.id.txtB007));
        assertEquals(shown(r, "B015", "吨"), text(a, R.id.txtB015));
        assertEquals(shown(r, "J411", "mm"), text(a, R.id.txtJ411));
        assertEquals(shown(r, "J432", "mm"), text(a, R.id.txtJ432));
        assertEquals(shown(r, "J201", "deg"), text(a, R.id.txtJ201));
    }

    /**
     * An empty right label and value mean the row holds a single sensor, as in the last row of an
     * odd count.
     */
    static void assertPressRow(View row, String left, String leftValue, String right, String rightValue) {
        assertEquals(left, text(row.findViewById(R.id.txtLeft)));
        assertEquals(leftValue, text(row.findViewById(R.id.txtLeftValue)));
        assertEquals(right, text(row.findViewById(R.id.txtRight)));
        assertEquals(rightValue, text(row.findViewById(R.id.txtRightValue)));
    }

    @Test
    public void liveDataOfALineShowsItsLatestRecordOnceAndTheMenuOpensItsItems() throws Exception {
        logIn("zhangsan", "123456");
        // Refresh off: the screen loads its record once, and the closing assertions confirm no
        // service start and no alarm.
        userPrefs().edit().putBoolean("isUpdateOverview", false).commit();
        DataMonitorDetailActivity a = openLive("L1", TOP_TEXT).get();
        waitForRecord(a);

        Intent items = menu(a);
        assertEquals("L1", items.getStringExtra("lineId"));
        // The record handed to the items screen is the one on display, so it serves as the
        // expected values.
        JSONObject r = new JSONObject(items.getStringExtra("lastDataString"));
        assertEquals("L1", r.getString("LineId"));
        assertShowsRecord(a, r);
        assertEquals("海瑞克S-837", text(a, R.id.txtTbmName));
        assertEquals("掘进中", text(a, R.id.txtWorkStateName));
        assertEquals(TOP_TEXT, text(a, R.id.txtTopText));
        assertTrue(text(a, R.id.txtBottomText).endsWith("总环数:820"));
        // For L1's state the bottom text is green and the state ring bright green; L2 in the next
        // test gives red and orange.
        assertEquals(Color.parseColor("#008000"), ((TextView) a.findViewById(R.id.txtBottomText)).getCurrentTextColor());
        assertEquals(Color.parseColor("#00FF00"), ((CircleImageView) a.findViewById(R.id.circleWorkState)).getBorderColor());

        // L1 has eight earth-pressure sensors (no A009): four rows of two
        LinearLayout presses = a.findViewById(R.id.pressesContainer);
        assertEquals(4, presses.getChildCount());
        // Rows pair the sensors in order: row 0 holds A001 and A002 and row 3 holds A007 and A008,
        // each with its position labels.
        assertPressRow(presses.getChildAt(0), "上", shown(r, "A001", "bar"), "右        上", shown(r, "A002", "bar"));
        assertPressRow(presses.getChildAt(3), "左", shown(r, "A007", "bar"), "左        上", shown(r, "A008", "bar"));

        // loaded once: no service started, no alarm armed
        assertTrue(StartedServices.started.isEmpty());
        // peek returns null when nothing is scheduled, which shows that the one-shot load armed no
        // alarm.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void anOddCountOfJackPressuresEndsWithOneAloneAndTheStatesColourTheScreen() throws Exception {
        logIn("zhangsan", "123456");
        userPrefs().edit().putBoolean("isUpdateOverview", false).commit();
        DataMonitorDetailActivity a = openLive("L2", "广州地铁11号线-体育西路站-杨箕站-右线").get();
        waitForRecord(a);
        JSONObject r = new JSONObject(menu(a).getStringExtra("lastDataString"));

        LinearLayout presses = a.findViewById(R.id.pressesContainer);    // A001-A005
        // Five sensors in pairs give rows of two, two and one: ceil(5 / 2) = 3.
        assertEquals(3, presses.getChildCount());
        assertPressRow(presses.getChildAt(1), "右", shown(r, "A003", "bar"), "右        下", shown(r, "A004", "bar"));
        // The lone sensor A005 sits on the left; the right label and value are empty strings.
        assertPressRow(presses.getChildAt(2), "下", shown(r, "A005", "bar"), "", "");
        assertEquals("拼装中", text(a, R.id.txtWorkStateName));
        assertEquals(Color.parseColor("#FF0000"), ((TextView) a.findViewById(R.id.txtBottomText)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FFA500"), ((CircleImageView) a.findViewById(R.id.circleWorkState)).getBorderColor());
    }

    @Test
    public void aLineWithoutDataShowsTheFailure() {
        logIn("zhangsan", "123456");
        userPrefs().edit().putBoolean("isUpdateOverview", false).commit();
        DataMonitorDetailActivity a = openLive("L4", "广州地铁11号线-杨箕站-东山口站-右线").get();
        // A failure with refresh off uses the screen's own fixed toast; the refresh path later
        // shows the server's message instead.
        waitFor("the toast", () -> "获取盾构监测信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(a, R.id.txtRingNum));
        // No record means no pressure rows are added and the ring text stays empty.
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.pressesContainer)).getChildCount());
    }

    @Test
    public void refreshRunsTheServiceWhichAsksAgainEveryTenSecondsUntilPause() throws Exception {
        logIn("zhangsan", "123456");
        userPrefs().edit().putBoolean("isUpdateOverview", true).commit();
        // Built without openLive so the screen can be checked before the bind callback is
        // delivered.
        ActivityController<DataMonitorDetailActivity> c = Robolectric.buildActivity(DataMonitorDetailActivity.class,
                new Intent(app(), DataMonitorDetailActivity.class).putExtra("lineId", "L1").putExtra("topText", TOP_TEXT)).setup();
        DataMonitorDetailActivity a = c.get();
        // Exactly one bind is recorded right after setup; that connection is kept to check that it
        // is unbound on pause.
        assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
        ServiceConnection connection = shadowOf(app()).getBoundServiceConnections().get(0);
        a.findViewById(R.id.right_image).performClick();    // the menu before the first record opens nothing
        assertNull(shadowOf(a).getNextStartedActivity());
        bound();
        runStartedService();
        waitForRecord(a);
        assertShowsRecord(a, new JSONObject(menu(a).getStringExtra("lastDataString")));   // K001-K003 keep rounding and unit

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // Expects the trigger exactly 10000 ms after the current elapsed-realtime clock, the ten
        // seconds of the test name.
        assertEquals(SystemClock.elapsedRealtime() + 10000, alarm.triggerAtTime);
        // The alarm's PendingIntent is a broadcast to UpdateLastDataReceiver, not a direct service
        // start.
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(UpdateLastDataReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarms().fireAlarm(alarm);    // the receiver starts the service again
        runStartedService();
        // Waits because the repeat request and the re-arming of the alarm complete asynchronously.
        waitFor("the next alarm", () -> alarms().peekNextScheduledAlarm() != null);
        server.stop();    // a request that fails still arms the next alarm
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        runStartedService();
        waitFor("the alarm after the failure", () -> alarms().peekNextScheduledAlarm() != null);

        // Pausing stops the service and unbinds the same connection captured right after setup.
        c.pause();
        assertEquals(UpdateLastDataService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(app()).getUnboundServiceConnections().contains(connection));

        // with refresh turned off, the alarm still pending starts nothing
        userPrefs().edit().putBoolean("isUpdateOverview", false).commit();
        // The receiver reads the preference when the alarm fires, so turning it off after pause is
        // enough to suppress the start.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // Idles so that any start the receiver made would be recorded before the emptiness check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StartedServices.started.isEmpty());
    }

    @Test
    public void refreshOfALineWithoutDataToastsTheServersMessageAndArmsNoAlarm() {
        logIn("zhangsan", "123456");
        // No preference is written here, so openLive's default of true applies and the service
        // path runs.
        DataMonitorDetailActivity a = openLive("L4", "广州地铁11号线-杨箕站-东山口站-右线").get();
        waitFor("the toast", () -> "该线路暂无盾构数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(a, R.id.txtRingNum));
        // A failed request in the previous test still armed an alarm; a no-data answer leaves
        // none.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void refreshInThePagerHandsEachRecordToThePageShown() throws Exception {
        logIn("zhangsan", "123456");
        ActivityController<DataMonitorDetailActivity> live = openLive("L3", "广州地铁11号线-杨箕站-东山口站-左线");
        waitForRecord(live.get());
        Intent toItems = menu(live.get());
        // Stopping the live screen stops its service; that stop is consumed so that only the
        // pager's stop is checked later.
        live.pause().stop();
        shadowOf(app()).getNextStoppedService();
        while (alarms().getNextScheduledAlarm() != null) ;    // the live screen's
        ShieldItemsActivity items = open(ShieldItemsActivity.class, toItems);
        // Tapping the first list item starts ShieldItemsViewActivity, whose intent is then set up
        // as a controller.
        shadowOf((ListView) items.findViewById(R.id.listItems)).performItemClick(0);

        ActivityController<ShieldItemsViewActivity> c = Robolectric.buildActivity(ShieldItemsViewActivity.class,
                shadowOf(items).getNextStartedActivity()).setup();
        View daoPan = DataItemsTest.page(c.get(), 0);
        assertEquals("", text(daoPan.findViewById(R.id.C001)));    // refresh on: nothing until the service's record
        // Takes the most recently bound connection, which is the pager's own.
        ServiceConnection connection = shadowOf(app()).getBoundServiceConnections().get(shadowOf(app()).getBoundServiceConnections().size() - 1);
        bound();
        runStartedService();
        JSONObject r = new JSONObject(toItems.getStringExtra("lastDataString"));    // L3 is broken through: its record stays the same
        waitFor("the page", () -> text(daoPan.findViewById(R.id.C001)).length() > 0);
        assertEquals(shown(r, "C001", "mm"), text(daoPan.findViewById(R.id.C001)));
        assertEquals(shown(r, "B004", "KN·m"), text(daoPan.findViewById(R.id.B004)));
        // The service started for the pager again arms its alarm for UpdateLastDataReceiver.
        assertEquals(UpdateLastDataReceiver.class.getName(),
                shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        c.pause();
        assertEquals(UpdateLastDataService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(app()).getUnboundServiceConnections().contains(connection));
    }
}
