/*
 * Robolectric tests of the item list (ShieldItemsActivity), the item pager
 * (ShieldItemsViewActivity) and the pages that display a line's latest record. openPager reaches
 * the pager from a line's live screen through the LiveDataTest helpers and keeps the list screen
 * and the pager intent in fields for later checks. Before anything opens, it stores
 * isUpdateOverview. When that is on, each page change fetches a record for its page; when it is
 * off, the pages show the record handed to the pager. Expected texts are built from that record
 * with LiveDataTest.shown, and the limit colours, the cutterhead animation and the shield marks
 * are checked against the same values.
 */
package net.solsaro.android.talos;

import static net.solsaro.android.talos.LiveDataTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.solsaro.android.talos.activity.DataMonitorDetailActivity;
import net.solsaro.android.talos.activity.ShieldItemsActivity;
import net.solsaro.android.talos.activity.ShieldItemsViewActivity;
import net.solsaro.android.talos.fragment.BaseFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The data items (ShieldItemsActivity), their pager (ShieldItemsViewActivity) and the pages that show the latest record. */
public class DataItemsTest extends ServerTestCase {

    /**
     * Set by openPager; record() reads toPager, so a test has to open the pager first.
     */
    private ShieldItemsActivity items;
    private Intent toPager;

    /** The view of the pager's page at index (null while the page is not created). */
    static View page(ShieldItemsViewActivity v, int index) {
        ViewPager pager = v.findViewById(R.id.device_viewpager);
        // The view is read through the pager's adapter.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Opens a line's live data, taps the menu icon and then the item, and opens the pager the tap starts. */
    private ShieldItemsViewActivity openPager(String lineId, int item, boolean refresh) {
        // Stored before the live screen opens, so every screen after it reads the same setting.
        userPrefs().edit().putBoolean("isUpdateOverview", refresh).commit();
        ActivityController<DataMonitorDetailActivity> live = LiveDataTest.openLive(lineId, LiveDataTest.TOP_TEXT);
        LiveDataTest.waitForRecord(live.get());
        Intent toItems = LiveDataTest.menu(live.get());
        // The live screen is paused and stopped, as leaving it would do, before the item list is
        // opened.
        live.pause().stop();
        items = open(ShieldItemsActivity.class, toItems);
        shadowOf((ListView) items.findViewById(R.id.listItems)).performItemClick(item);
        toPager = shadowOf(items).getNextStartedActivity();
        assertEquals(ShieldItemsViewActivity.class.getName(), toPager.getComponent().getClassName());
        // The pager gets the same record, the line and the tapped index that the list received or
        // used.
        assertEquals(toItems.getStringExtra("lastDataString"), toPager.getStringExtra("lastDataString"));
        assertEquals(lineId, toPager.getStringExtra("lineId"));
        assertEquals(item, toPager.getIntExtra("currentItemIndex", -1));
        return open(ShieldItemsViewActivity.class, toPager);
    }

    private JSONObject record() throws Exception {
        return new JSONObject(toPager.getStringExtra("lastDataString"));
    }

    private static void assertAt(ShieldItemsViewActivity v, int index, String title) {
        assertEquals(index, ((ViewPager) v.findViewById(R.id.device_viewpager)).getCurrentItem());
        assertEquals(title, text(v, R.id.title_text));
        LinearLayout dots = v.findViewById(R.id.device_dots);
        // One dot per item, 18 in all; exactly the dot at index is selected.
        assertEquals(18, dots.getChildCount());
        for (int i = 0; i < 18; i++) assertEquals("dot " + i, i == index, dots.getChildAt(i).isSelected());
    }

    private static Integer background(View page, int id) {
        View v = page.findViewById(id);
        // Returns a colour only for a plain colour background, and null for any other background
        // or none.
        return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : null;
    }

    @Test
    public void aTappedItemOpensThePagerThereAndEachPageChangeFetchesTheRecordForItsPage() throws Exception {
        logIn("zhangsan", "123456");
        ShieldItemsViewActivity v = openPager("L3", 3, true);    // refresh on: a page shows nothing until a record is handed to it
        ListView list = items.findViewById(R.id.listItems);
        assertEquals(18, list.getCount());
        // List rows are maps, and the name sits under txtItemsName.
        assertEquals("刀盘数据", ((Map<?, ?>) list.getItemAtPosition(0)).get("txtItemsName"));
        assertEquals("导向数据", ((Map<?, ?>) list.getItemAtPosition(3)).get("txtItemsName"));
        assertEquals("历史预警", ((Map<?, ?>) list.getItemAtPosition(17)).get("txtItemsName"));
        JSONObject r = record();    // L3 is broken through: every fetch answers the same record

        assertAt(v, 3, "导向数据");
        View daoXiang = page(v, 3);
        waitFor("the record on 导向数据", () -> text(daoXiang, R.id.J411).length() > 0);
        assertEquals(shown(r, "J411", "mm"), text(daoXiang, R.id.J411));
        assertEquals(shown(r, "J422", "mm"), text(daoXiang, R.id.J422));
        assertEquals(shown(r, "J111", "m"), text(daoXiang, R.id.J111));
        // GetTbmLimit for L3's ring 600: J411 ≥ RMax 45 is red, J432 ≥ YMax 40 (no RMax) is yellow, the rest are inside
        assertEquals("46.5 mm", text(daoXiang, R.id.J411));
        assertEquals("40.5 mm", text(daoXiang, R.id.J432));
        waitFor("the limit colours", () -> background(daoXiang, R.id.J411) != null);
        assertEquals(Integer.valueOf(Color.RED), background(daoXiang, R.id.J411));
        assertEquals(Integer.valueOf(Color.YELLOW), background(daoXiang, R.id.J432));
        for (int id : new int[]{R.id.J412, R.id.J421, R.id.J422, R.id.J431}) assertNull(background(daoXiang, id));
        ViewPager pager = v.findViewById(R.id.device_viewpager);    // a later record inside the limits is no longer red
        settle();
        ((BaseFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3)).loadData(new JSONObject(r.toString()).put("J411", "20").toString());
        settle();
        assertNull(background(daoXiang, R.id.J411));

        // Moving to another page makes that page fetch its own record.
        pager.setCurrentItem(6);
        assertAt(v, 6, "铰接数据");
        View lianJie = page(v, 6);
        waitFor("the record on 铰接数据", () -> text(lianJie, R.id.E008).length() > 0);
        assertEquals(shown(r, "E008", 1, "mm"), text(lianJie, R.id.E008));
        assertEquals(shown(r, "E108", 1, "bar"), text(lianJie, R.id.E108));
        assertEquals(shown(r, "E202", "deg"), text(lianJie, R.id.E202));
    }

    @Test
    public void withRefreshOffEveryPageShowsTheRecordWhenResumed() throws Exception {
        logIn("zhangsan", "123456");
        ShieldItemsViewActivity v = openPager("L1", 0, false);
        JSONObject r = record();
        assertAt(v, 0, "刀盘数据");

        View daoPan = page(v, 0);
        assertEquals(shown(r, "C001", "mm"), text(daoPan, R.id.C001));
        assertEquals(shown(r, "C105", "bar"), text(daoPan, R.id.C105));    // L1 has no C1x1 forces
        assertEquals(shown(r, "C208", "mm/Min"), text(daoPan, R.id.C208));
        assertEquals(shown(r, "B001", "mm/Min"), text(daoPan, R.id.B001));
        assertEquals(shown(r, "B002", "rpm"), text(daoPan, R.id.B002));
        assertEquals(shown(r, "B008", ""), text(daoPan, R.id.B008));
        assertEquals(shown(r, "B009", "km"), text(daoPan, R.id.B009));
        assertEquals(shown(r, "B013", "kN"), text(daoPan, R.id.B013));
        assertEquals(shown(r, "B015", "吨"), text(daoPan, R.id.B015));
        assertEquals(r.getString("K002"), text(daoPan, R.id.K002));
        ImageView cutter = daoPan.findViewById(R.id.imgCutterBottom);
        waitFor("the cutterhead picture", () -> cutter.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) cutter.getDrawable()).getBitmap().getWidth());
        assertTrue(cutter.getAnimation() instanceof RotateAnimation);    // turning at B002 rpm: one turn in 60/B002 s
        // The duration is in milliseconds. It equals 60000 / B002, and the speed is scaled by
        // 10000 and rounded so the division stays integral. For example, 2.5 rpm gives 600000000 /
        // 25000 = 24000 ms.
        assertEquals(600000000L / Math.round(r.getDouble("B002") * 10000), cutter.getAnimation().getDuration());

        // swiping on: each page is created (and resumed) as the neighbour of the current one, before any answer comes
        ViewPager pager = v.findViewById(R.id.device_viewpager);
        // Indexed by page number; index 0 is left empty because daoPan already holds that page.
        View[] pages = new View[11];
        pages[1] = page(v, 1);
        // Each step makes page i current and takes page i+1, its new neighbour, so pages 1 to 10
        // are all collected.
        for (int i = 1; i < 10; i++) {
            pager.setCurrentItem(i);
            pages[i + 1] = page(v, i + 1);
        }
        assertEquals(shown(r, "A001", "bar"), text(pages[1], R.id.A001));    // 土压
        assertEquals(shown(r, "A008", "bar"), text(pages[1], R.id.A008));
        // A sensor without a value has its view hidden.
        assertEquals(View.GONE, pages[1].findViewById(R.id.A009).getVisibility());
        assertEquals(shown(r, "D108", "m³"), text(pages[2], R.id.D108));    // 同步注浆
        assertEquals(shown(r, "D208", "bar"), text(pages[2], R.id.D208));
        assertEquals(shown(r, "D000", "m³"), text(pages[2], R.id.D000));
        assertEquals(shown(r, "J412", "mm"), text(pages[3], R.id.J412));    // 导向
        assertEquals(shown(r, "J431", "mm"), text(pages[3], R.id.J431));
        assertEquals(shown(r, "J133", "m"), text(pages[3], R.id.J133));
        assertEquals(shown(r, "E004", 1, "mm"), text(pages[6], R.id.E004));    // 铰接
        assertEquals(shown(r, "E104", 1, "bar"), text(pages[6], R.id.E104));
        assertEquals(shown(r, "E201", "deg"), text(pages[6], R.id.E201));
        // The two values share one view: the first is shown without a unit and trimmed, then a
        // slash, then the second with its unit.
        assertEquals(shown(r, "G108", 1, "").trim() + "/" + shown(r, "G208", 1, "bar"), text(pages[7], R.id.G108G208));    // 盾尾油脂
        assertEquals(shown(r, "G303", 1, "").trim() + "/" + shown(r, "G403", 1, "L"), text(pages[7], R.id.G303G403));
        assertEquals(shown(r, "G000", "L"), text(pages[7], R.id.G000));
        assertEquals(shown(r, "I000", "m³"), text(pages[8], R.id.I000));    // 膨润土
        assertEquals(shown(r, "I601", "bar"), text(pages[8], R.id.I601));
        assertEquals(shown(r, "I602", "L/Min"), text(pages[8], R.id.I602));
        assertEquals(shown(r, "I603", "L"), text(pages[8], R.id.I603));
        assertEquals(shown(r, "H000", "m³"), text(pages[9], R.id.H000));    // 泡沫
        assertEquals(shown(r, "H001", "%"), text(pages[9], R.id.H001));
        assertEquals(shown(r, "H101", "bar"), text(pages[9], R.id.H101));
        // These are the raw strings plus a unit with no space, not formatted through shown.
        assertEquals(r.getString("H801") + "bar", text(pages[9], R.id.H801));
        assertEquals(r.getString("H802") + "/" + r.getString("H803") + "L/Min", text(pages[9], R.id.H802H803));
        assertEquals(shown(r, "F001", "rpm"), text(pages[10], R.id.F001));    // 其他
        assertEquals(shown(r, "F002", "KN·m"), text(pages[10], R.id.F002));
        assertEquals(shown(r, "L001", "Vol. %"), text(pages[10], R.id.L001));
        assertEquals(shown(r, "L202", "ppm"), text(pages[10], R.id.L202));
        assertEquals("", text(pages[10], R.id.L005));    // no such sensor on L1

        // 导向's three shield marks: front 80 px and middle its own 60 px turned by the roll J201, tail 40 px towards the middle
        float roll = Float.parseFloat(r.getString("J201"));
        ImageView front = pages[3].findViewById(R.id.imageQianDun), middle = pages[3].findViewById(R.id.imageZhongDun),
                tail = pages[3].findViewById(R.id.imageWeiDun);
        for (ImageView mark : new ImageView[]{front, middle, tail}) assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(80, front.getLayoutParams().width);
        assertEquals(60, middle.getLayoutParams().width);
        assertEquals(60, middle.getLayoutParams().height);
        assertEquals(40, tail.getLayoutParams().width);
        assertEquals(roll, front.getRotation(), 0.001);
        assertEquals(roll, middle.getRotation(), 0.001);
        // The direction from the tail towards the middle, in degrees, taken from the two
        // horizontal and two vertical differences.
        double towardsMiddle = Math.toDegrees(Math.atan2(r.getDouble("J421") - r.getDouble("J431"), r.getDouble("J422") - r.getDouble("J432")));
        // Folds the angle difference into the range −180 to 180 so that equal directions compare
        // as 0. A difference of 350 gives (350 % 360 + 540) % 360 − 180 = −10, and −370 gives the
        // same −10.
        assertEquals(0, ((tail.getRotation() - towardsMiddle) % 360 + 540) % 360 - 180, 0.01);
    }

    @Test
    public void pagesSwipedAwayBeforeTheirAnswersComeCrashNothing() {
        logIn("zhangsan", "123456");
        ViewPager pager = openPager("L1", 0, false).findViewById(R.id.device_viewpager);
        for (int item : new int[]{3, 17, 0, 17}) pager.setCurrentItem(item, false);    // 导向 asks for its limits, 刀盘 for its picture; both are gone before the answers
        settle();
        // No toast at all: the late answers reached pages that were already gone without raising
        // an error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCylinderGroupsAndSensorsAreHiddenAndAStoppedCutterheadStandsStill() throws Exception {
        logIn("zhangsan", "123456");
        ShieldItemsViewActivity v = openPager("L2", 0, false);    // assembling; no C10x pressures, group 4 and A006-A009 absent
        JSONObject r = record();
        View daoPan = page(v, 0);
        for (int id : new int[]{R.id.C004, R.id.C104, R.id.C204}) assertEquals(View.GONE, daoPan.findViewById(id).getVisibility());
        assertEquals(shown(r, "C003", "mm"), text(daoPan, R.id.C003));
        assertEquals(shown(r, "C113", "kN"), text(daoPan, R.id.C103));    // the force where there is no pressure
        assertEquals(shown(r, "C203", "mm/Min"), text(daoPan, R.id.C203));
        // At zero speed the cutterhead shows 0 rpm and gets no turning animation.
        assertEquals("0 rpm", text(daoPan, R.id.B002));
        assertNull(daoPan.findViewById(R.id.imgCutterBottom).getAnimation());

        View tuYa = page(v, 1);
        assertEquals(shown(r, "A005", "bar"), text(tuYa, R.id.A005));
        // On L2 the sensors A006 to A009 have no values, so all four are hidden.
        for (int id : new int[]{R.id.A006, R.id.A007, R.id.A008, R.id.A009}) assertEquals(View.GONE, tuYa.findViewById(id).getVisibility());
    }
}
