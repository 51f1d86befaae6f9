/*
 * Tests the warning page (WarningFragment) of the data-item pager. Each test uses AnalysisTest's
 * helpers to open the pager and to get the warning page through openWarnings. It then picks a
 * parameter and dates, runs search, and inspects the ListView rows or its adapter. The checks
 * cover the parameter list and the default ten-day range, and the colour of each warning value
 * against its yellow and red bounds. They also cover the messages for an empty range and a failed
 * query, the parameter list after the page is rebuilt, and a search over all parameters after a
 * switch from mobile data to Wi-Fi.
 */
package net.solsaro.android.talos;

import static net.solsaro.android.talos.AnalysisTest.day;
import static net.solsaro.android.talos.AnalysisTest.items;
import static net.solsaro.android.talos.AnalysisTest.openPage;
import static net.solsaro.android.talos.AnalysisTest.page;
import static net.solsaro.android.talos.AnalysisTest.pickDateTime;
import static net.solsaro.android.talos.AnalysisTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.solsaro.android.talos.activity.ShieldItemsViewActivity;
import net.solsaro.android.talos.dto.Warning;
import net.solsaro.android.talos.fragment.WarningFragment;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** Page 历史预警 of the data-item pager. */
public class WarningTest extends ServerTestCase {

    /**
     * Gets the WarningFragment page and waits until its parameter spinner R.id.items is visible
     * before returning it, so later reads of the spinner and date fields see a loaded page.
     */
    static View openWarnings(ShieldItemsViewActivity pager) {
        View page = page(pager, WarningFragment.class);
        waitFor("the warning parameters", () -> page.findViewById(R.id.items).getVisibility() == View.VISIBLE);
        return page;
    }

    /**
     * Returns TRANSPARENT when the view has no background, else the ColorDrawable's colour; any
     * other kind of background drawable would throw ClassCastException here.
     */
    static int background(View view) {
        return view.getBackground() == null ? Color.TRANSPARENT : ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void warningsOfTheRangeShowRedAndOrangeValues() {
        ShieldItemsViewActivity pager = openPage(17);
        View page = openWarnings(pager);
        // The spinner starts with the all-parameters entry 全部参数 and then four parameters, so index
        // 3 below is 盾首水平偏差.
        assertEquals("[全部参数, 土压(上), 刀盘扭矩, 盾首水平偏差, 注浆压力1]", items(page.findViewById(R.id.items)).toString());
        // The begin date defaults to ten days before today and the end date to today; only the
        // first ten characters (yyyy-MM-dd) are compared, since the fields may also hold a time.
        assertEquals(day(-10, "yyyy-MM-dd"), text(page, R.id.txtBeginDate).substring(0, 10));
        assertEquals(day(0, "yyyy-MM-dd"), text(page, R.id.txtEndDate).substring(0, 10));

        ((Spinner) page.findViewById(R.id.items)).setSelection(3);
        search(page, null);
        ListView list = page.findViewById(R.id.listWarning);
        // Waiting for a non-null adapter lets the search finish before any row is read.
        waitFor("the warnings", () -> list.getAdapter() != null);
        int red = 0, orange = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter with no convertView, so every result is
            // checked, not just the rows on screen.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("盾首水平偏差", ((TextView) row.findViewById(R.id.txtItem)).getText().toString());
            // Every row must carry this parameter's yellow bounds -30,30 and red bounds -45,45.
            assertEquals("-30,30", ((TextView) row.findViewById(R.id.txtYellow)).getText().toString());
            assertEquals("-45,45", ((TextView) row.findViewById(R.id.txtRed)).getText().toString());
            double value = Double.parseDouble(((TextView) row.findViewById(R.id.txtValue)).getText().toString());
            int colour = background(row.findViewById(R.id.txtValue));
            // Each listed value lies outside the yellow band: |value| >= 45 must be red #FF0000,
            // otherwise it must still reach 30 and be orange #FFA500. For example, -47.2 is red,
            // 33 is orange, and 12 fails the test.
            if (Math.abs(value) >= 45) {
                assertEquals(Color.parseColor("#FF0000"), colour);
                red++;
            } else {
                assertTrue(value + "", Math.abs(value) >= 30);
                assertEquals(Color.parseColor("#FFA500"), colour);
                orange++;
            }
            String time = ((TextView) row.findViewById(R.id.txtTime)).getText().toString();
            // Compared as strings, which orders as time only because the row time and the date
            // fields use the same year-first layout.
            assertTrue(time, time.compareTo(text(page, R.id.txtBeginDate)) >= 0 && time.compareTo(text(page, R.id.txtEndDate)) <= 0);
        }
        // Both colours must occur, so the default range has to hold warnings of each kind.
        assertTrue(red + " red", red > 0);
        assertTrue(orange + " orange", orange > 0);
    }

    @Test
    public void aRangeWithoutWarningsOrRecordsSaysSoAndListsNoRows() {
        ShieldItemsViewActivity pager = openPage(17);
        View page = openWarnings(pager);
        ListView list = page.findViewById(R.id.listWarning);
        // A first search fills the list, so the empty search below must clear rows that already
        // exist.
        search(page, null);
        waitFor("the warnings", () -> list.getAdapter() != null);
        ((Spinner) page.findViewById(R.id.items)).setSelection(4);
        pickDateTime(page, R.id.txtBeginDate, -4, 0, 0);
        pickDateTime(page, R.id.txtEndDate, -4, 23, 59);
        assertEquals(day(-4, "yyyy-MM-dd") + " 23:59", text(page, R.id.txtEndDate));
        // This range must bring the message 暂无预警数据！, meaning no warning data.
        search(page, "暂无预警数据！");
        list.scrollListBy(list.getHeight());   // the old rows' next one is asked for
        idle();
        // No old row may come back after the scroll.
        assertEquals(0, list.getChildCount());

        // A range from 400 to 390 days ago must bring the failure message 查询预警数据失败！ and leave the
        // list with no adapter at all.
        pickDateTime(page, R.id.txtBeginDate, -400, 0, 0);
        pickDateTime(page, R.id.txtEndDate, -390, 0, 0);
        search(page, "查询预警数据失败！");
        assertEquals(null, list.getAdapter());
    }

    @Test
    public void thePageMadeAgainListsEachParameterOnce() {
        ShieldItemsViewActivity pager = openPage(17);
        View first = openWarnings(pager);
        ViewPager pages = pager.findViewById(R.id.device_viewpager);
        // Jumping to position 13 and back to 17 should rebuild the warning page; assertNotEquals
        // checks that a new view is found.
        pages.setCurrentItem(13, false);
        idle();
        pages.setCurrentItem(17, false);
        idle();
        View again = openWarnings(pager);
        assertNotEquals(first, again);
        // The rebuilt page must list the same five entries, with each parameter once and not
        // appended again.
        assertEquals("[全部参数, 土压(上), 刀盘扭矩, 盾首水平偏差, 注浆压力1]", items(again.findViewById(R.id.items)).toString());
    }

    @Test
    public void aPageMadeOnMobileDataSearchesEveryParameterBackOnWiFi() {
        ShieldItemsViewActivity pager = openPage(14);
        setNetwork(ConnectivityManager.TYPE_MOBILE);   // the page's parameters are not asked for
        ((ViewPager) pager.findViewById(R.id.device_viewpager)).setCurrentItem(17, false);
        idle();
        // The search runs on Wi-Fi without openWarnings, since the page's parameters were never
        // fetched.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        View page = page(pager, WarningFragment.class);
        search(page, null);
        ListView list = page.findViewById(R.id.listWarning);
        waitFor("the warnings", () -> list.getAdapter() != null);
        Set<String> names = new HashSet<>();
        // Collects the distinct Warning names; more than one shows that the rows span several
        // parameters, not one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Warning) list.getAdapter().getItem(i)).getName());
        assertTrue(names.toString(), names.size() > 1);
    }
}
