/*
 * Drives MainActivity's overview list against the server that ServerTestCase starts, reading the
 * list's row names and the four counters the screen shows. Each test logs in with logIn, then sets
 * the user's "isUpdateOverview" preference before openMain where that matters, and polls with
 * waitFor because the server answers on other threads. The tests cover the tab filters, what a row
 * click starts, the ten-second alarm that runs UpdateOverviewService again, a refresh while the
 * server is down, and a user id the server does not know.
 */
package net.solsaro.android.talos;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.solsaro.android.talos.activity.DataMonitorDetailActivity;
import net.solsaro.android.talos.activity.LoginActivity;
import net.solsaro.android.talos.activity.MainActivity;
import net.solsaro.android.talos.receiver.UpdateOverviewReceiver;
import net.solsaro.android.talos.service.UpdateOverviewService;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class OverviewTest extends ServerTestCase {

    /**
     * Working-tab rows are L1, L2 and L5, the 贯通 tab has L3, the 未开工 tab has L4, and the all tab
     * has all five, which gives the counters "3/1/1/5".
     */
    private static final String L1 = "广州地铁11号线-体育西路站-杨箕站-左线", L2 = "广州地铁11号线-体育西路站-杨箕站-右线",
            L3 = "广州地铁11号线-杨箕站-东山口站-左线(贯通)", L4 = "广州地铁11号线-杨箕站-东山口站-右线(未开工)",
            L5 = "广州地铁12号线-公园前站-纪念堂站-左线";

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.listOverview);
    }

    /** The list's rows, as its adapter makes them. */
    private static View row(MainActivity main, int i) {
        // Builds a fresh row with no convertView. The tests call performClick on this view
        // directly, so they exercise whatever click handling the adapter puts on the row itself,
        // not the ListView's item clicks.
        return list(main).getAdapter().getView(i, null, list(main));
    }

    private static List<String> rows(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Gives an empty list while the adapter is still null, before the first answer, and
        // waitFor polls on that. The null check is in the loop condition, so it is made again on
        // each pass.
        for (int i = 0; list(main).getAdapter() != null && i < list(main).getAdapter().getCount(); i++)
            names.add(((TextView) row(main, i).findViewById(R.id.LineName)).getText().toString());
        return names;
    }

    private static String circles(MainActivity main) {
        StringBuilder s = new StringBuilder();
        // Joins the counters in the order working, finish, no, all, putting "/" before every one
        // but the first. For example, 3, 1, 1 and 5 give "3/1/1/5". Each value is read from the
        // view's field named text by reflection.
        for (int id : new int[]{R.id.circleWorking, R.id.circleFinish, R.id.circleNo, R.id.circleAll})
            s.append(s.length() == 0 ? "" : "/").append(ReflectionHelpers.getField(main.findViewById(id), "text").toString());
        return s.toString();
    }

    private static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void overviewCountsTheUsersLinesAndEachTabListsItsOwn() {
        LoginActivity login = logIn("zhangsan", "123456");
        // Set after logIn, because userPrefs finds the preference file through the login name that
        // logging in stores. Set before openMain, so the screen loads once and schedules no alarm.
        userPrefs().edit().putBoolean("isUpdateOverview", false).commit();
        MainActivity main = openMain(login).get();
        waitFor("the overview", () -> !rows(main).isEmpty());
        assertEquals("3/1/1/5", circles(main));
        assertEquals(asList(L1, L2, L5), rows(main));
        main.findViewById(R.id.linear_finish).performClick();
        assertEquals(asList(L3), rows(main));
        main.findViewById(R.id.linear_no).performClick();
        assertEquals(asList(L4), rows(main));
        main.findViewById(R.id.linear_all).performClick();
        assertEquals(asList(L1, L2, L3, L4, L5), rows(main));
        main.findViewById(R.id.linear_working).performClick();
        assertEquals(asList(L1, L2, L5), rows(main));
        // settle runs the looper for about 700 ms, so any late answer would arrive before the test
        // checks that no alarm was set.
        settle();
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
    }

    @Test
    public void aTunnellingRowOpensItsMachineOtherRowsNothing() {
        LoginActivity login = logIn("zhangsan", "123456");
        userPrefs().edit().putBoolean("isUpdateOverview", false).commit();
        MainActivity main = openMain(login).get();
        waitFor("the overview", () -> !rows(main).isEmpty());
        // Drops the intents started while the screen was set up, so the next one read is the
        // row's.
        shadowOf(main).clearNextStartedActivities();
        // On the working tab, index 2 is L5. Its intent carries the line id "L5" and the full line
        // name as topText.
        row(main, 2).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DataMonitorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("L5", detail.getStringExtra("lineId"));
        assertEquals(L5, detail.getStringExtra("topText"));

        // On the all tab, index 2 is L3 and index 3 is L4. Neither row is tunnelling, so clicking
        // them starts nothing.
        main.findViewById(R.id.linear_all).performClick(); // L1, L2, L3 (贯通), L4 (未开工), L5
        row(main, 2).performClick();
        row(main, 3).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void autoRefreshRunsTheServiceAgainEveryTenSeconds() {
        LoginActivity login = logIn("zhangsan", "123456");
        ActivityController<MainActivity> controller = openMain(login);
        MainActivity main = controller.get();
        // The preference is left at its default here, and the screen binds exactly one connection
        // to the overview service.
        assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
        waitFor("the service's answer", () -> !rows(main).isEmpty());
        assertEquals(asList(L1, L2, L5), rows(main));
        assertEquals("3/1/1/5", circles(main));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The trigger must be exactly 10000 ms past the current elapsed time, using the
        // elapsed-realtime wakeup clock checked on the line above.
        assertEquals(SystemClock.elapsedRealtime() + 10000, alarm.triggerAtTime);
        // The alarm's PendingIntent targets the receiver, not the service. The receiver's
        // startService call is caught by StartedServices and then run by waitFor.
        assertEquals(UpdateOverviewReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // on 贯通 when the alarm goes off: the receiver starts the service, its answer keeps the tab and counts every line
        main.findViewById(R.id.linear_finish).performClick();
        // Firing the alarm makes the service fetch again and schedule the next alarm, and waitFor
        // waits for that new alarm.
        shadowOf(alarms()).fireAlarm(alarm);
        waitFor("the next alarm", () -> shadowOf(alarms()).peekNextScheduledAlarm() != null);
        assertEquals(asList(L3), rows(main));
        assertEquals("3/1/1/5", circles(main));

        // turned off meanwhile: the alarm starts nothing
        userPrefs().edit().putBoolean("isUpdateOverview", false).commit();
        // With the preference now off, this alarm schedules no follow-up, so after settle no alarm
        // is left.
        shadowOf(alarms()).fireAlarm(shadowOf(alarms()).peekNextScheduledAlarm());
        settle();
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());

        // Pausing the screen stops the service and drops the bound connection.
        controller.pause();
        assertEquals(UpdateOverviewService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aRefreshTheNetworkFailsStillSetsTheNextAlarm() {
        MainActivity main = openMain(logIn("zhangsan", "123456")).get();
        waitFor("the service's answer", () -> !rows(main).isEmpty());
        // Stopping the server makes the fired refresh fail. The next alarm must still be set, and
        // the rows shown before must stay.
        server.stop();
        shadowOf(alarms()).fireAlarm(shadowOf(alarms()).peekNextScheduledAlarm());
        waitFor("the next alarm", () -> shadowOf(alarms()).peekNextScheduledAlarm() != null);
        assertEquals(asList(L1, L2, L5), rows(main));
    }

    @Test
    public void anUnknownUserGetsTheServersMessageAndNoAlarm() {
        LoginActivity login = logIn("zhangsan", "123456");
        // Overwrites the stored id with "9", which the server refuses. Its message appears as a
        // toast and no rows are shown.
        userPrefs().edit().putString("id", "9").putBoolean("isUpdateOverview", false).commit();
        ActivityController<MainActivity> once = openMain(login);
        waitFor("the refusal", () -> "用户不存在：9".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows(once.get()).isEmpty());
        // Pausing the first screen unbinds it before the second one opens with auto refresh on.
        once.pause();

        // Resets the toasts, so the second wait can only pass on a new toast.
        ShadowToast.reset();
        userPrefs().edit().putBoolean("isUpdateOverview", true).commit();
        MainActivity main = openMain(login).get();
        waitFor("the refusal", () -> "用户不存在：9".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows(main).isEmpty());
        // Even with auto refresh on, a refused answer leaves no alarm scheduled.
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
    }
}
