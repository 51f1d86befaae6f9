/*
 * Robolectric tests walk the data-monitoring flow: logging in, the projects list in MainActivity,
 * a project's SectionActivity and a section's MonitorActivity, checking each row's text and
 * colours and the Intent each click starts. The static helpers build on each other: projectsTab
 * logs in and opens the tab, sections clicks a project row and opens SectionActivity from the
 * captured Intent, and row makes a ListView build its children so they can be read and clicked.
 * started pops the next queued Intent from the view's activity, so each click that starts an
 * activity needs its own started call before the next click, or the assertions read an older
 * Intent. The helpers are static and package-visible so DocumentsAndChartsTest can reuse them.
 */
package net.solsaro.android.talos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import net.solsaro.android.talos.activity.DataMonitorDetailActivity;
import net.solsaro.android.talos.activity.LoginActivity;
import net.solsaro.android.talos.activity.MainActivity;
import net.solsaro.android.talos.activity.MonitorActivity;
import net.solsaro.android.talos.activity.PdfActivity;
import net.solsaro.android.talos.activity.SectionActivity;
import net.solsaro.android.talos.activity.WebViewActivity;
import net.solsaro.android.talos.custom.DataMonitorCircle;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The 数据监测 tab: projects, their sections, and a section's settlement points. */
public class DataMonitorTest extends ServerTestCase {

    /** Logs in as zhangsan (P1, P2), opens MainActivity as the login screen started it and taps 数据监测. */
    static ListView projectsTab() {
        // logIn returns the login screen, and the Intent it queued on success is the one that
        // opens MainActivity here.
        LoginActivity login = logIn("zhangsan", "123456");
        MainActivity main = tapDataMonitor(shadowOf(login).getNextStartedActivity());
        // The projects arrive asynchronously and the adapter is set only when they do, so the wait
        // checks both that the list exists and that it has an adapter.
        waitFor("the projects", () -> {
            ListView list = main.findViewById(R.id.listProjects);
            return list != null && list.getAdapter() != null;
        });
        return main.findViewById(R.id.listProjects);
    }

    private static MainActivity tapDataMonitor(Intent intent) {
        MainActivity main = open(MainActivity.class, intent);
        while (shadowOf(main).getNextStartedActivity() != null) ;     // its storage permission request
        main.findViewById(R.id.main_datamonitor).performClick();
        return main;
    }

    /** SectionActivity as the projects tab starts it for its row'th project, with its sections loaded. */
    static SectionActivity sections(int row) {
        ListView projects = projectsTab();
        // The click queues a SectionActivity Intent, and opening it the way the app would gives
        // the section screen its projectId and projectName extras.
        row(projects, row).performClick();
        SectionActivity sections = open(SectionActivity.class, started(projects));
        ListView list = sections.findViewById(R.id.listSections);
        // Waiting for the expected count rather than a non-null adapter makes sure every row is
        // there; for row 0 this waits for 2 sections.
        waitFor("the sections", () -> list.getAdapter() != null && list.getAdapter().getCount() == sectionsOf(row));
        return sections;
    }

    /**
     * Any row other than 0 is expected to have 1 section, so only rows 0 and 1 match the fixture
     * projects.
     */
    private static int sectionsOf(int row) {
        return row == 0 ? 2 : 1;    // P1: S1, S2; P2: S3
    }

    static View row(ListView list, int i) {
        // getChildAt only returns views the list has laid out, so populateItems builds them first;
        // otherwise the row could be null.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    static View sectionRow(SectionActivity sections, int i) {
        return row(sections.findViewById(R.id.listSections), i);
    }

    static Intent started(View v) {
        // Casts the view's context to Activity, so the view must belong to an activity; it returns
        // null when nothing was started, which the assertNull checks rely on.
        return shadowOf((Activity) v.getContext()).getNextStartedActivity();
    }

    static String fill(View row, int id) {
        // The colour swatches are DataMonitorCircle views, and their fill is compared as a colour
        // string such as "#1E90FF".
        return ((DataMonitorCircle) row.findViewById(id)).getFillColor();
    }

    private static void assertStarts(Class<?> type, Intent intent) {
        // Compares only the target class name in the Intent, not its extras.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void projectsShowTheUsersProjectsAndOpenTheirSections() {
        ListView projects = projectsTab();
        assertEquals(2, projects.getAdapter().getCount());
        View p1 = row(projects, 0), p2 = row(projects, 1);
        assertEquals("广州地铁11号线", text(p1, R.id.projectText));
        assertEquals("#1E90FF", fill(p1, R.id.projectColor));
        assertEquals("广州地铁12号线", text(p2, R.id.projectText));
        assertEquals("#FF8C00", fill(p2, R.id.projectColor));

        // A click on the whole row and a click on its arrow (below) both open SectionActivity with
        // the same two extras.
        p1.performClick();
        Intent intent = started(projects);
        assertStarts(SectionActivity.class, intent);
        assertEquals("P1", intent.getStringExtra("projectId"));
        assertEquals("广州地铁11号线", intent.getStringExtra("projectName"));

        p2.findViewById(R.id.rightArrow).performClick();
        intent = started(projects);
        assertStarts(SectionActivity.class, intent);
        assertEquals("P2", intent.getStringExtra("projectId"));
        assertEquals("广州地铁12号线", intent.getStringExtra("projectName"));

        // The document button opens PdfActivity with the server-relative path and a title that
        // prefixes the project name.
        p1.findViewById(R.id.dayDoc).performClick();
        intent = started(projects);
        assertStarts(PdfActivity.class, intent);
        assertEquals("download/docs/p1.pdf", intent.getStringExtra("docUrl"));
        assertEquals("工程项目文档-广州地铁11号线", intent.getStringExtra("projectName"));
    }

    @Test
    public void theTabsViewMadeAgainListsEachProjectOnce() {
        // The list's context is the MainActivity that hosts the tab fragment.
        MainActivity main = (MainActivity) projectsTab().getContext();
        Fragment tab = main.getFragmentManager().findFragmentById(R.id.mainContainer);
        // Detaching and attaching the fragment makes it build its view again, and the count check
        // below would catch rows being added a second time, for example 4 instead of 2.
        main.getFragmentManager().beginTransaction().detach(tab).commitNow();    // as a return from the back stack does
        main.getFragmentManager().beginTransaction().attach(tab).commitNow();
        waitFor("the projects again", () -> ((ListView) main.findViewById(R.id.listProjects)).getAdapter() != null);
        assertEquals(2, ((ListView) main.findViewById(R.id.listProjects)).getAdapter().getCount());
    }

    @Test
    public void aProjectWithoutADocumentAndTheDayReportOnlyTell() {
        ListView projects = projectsTab();
        row(projects, 1).findViewById(R.id.dayDoc).performClick();
        // Neither button opens anything: each shows a dialog with a fixed message.
        assertEquals("尚未上传文档", dialogMessage());
        row(projects, 0).findViewById(R.id.dayReport).performClick();
        assertEquals("正在紧张开发中...", dialogMessage());
        // A null here confirms that neither click queued an Intent.
        assertNull(started(projects));
    }

    @Test
    public void projectsTheServerRefusesGiveAToast() {
        logIn("zhangsan", "123456");
        // Replacing the stored user id after login means the projects request goes out with an id
        // the server refuses.
        userPrefs().edit().putString("id", "9").commit();
        MainActivity main = tapDataMonitor(new Intent(app(), MainActivity.class));
        waitFor("the toast", () -> ShadowToast.showedToast("获取线路信息失败"));   // the overview refuses user 9 too, maybe later
        // On failure the list never gets an adapter, so an empty or stale list is not shown.
        assertNull(((ListView) main.findViewById(R.id.listProjects)).getAdapter());
    }

    @Test
    public void sectionsShowTheirLinesAndOpenALinesLiveData() {
        SectionActivity sections = sections(0);
        View s1 = sectionRow(sections, 0), s2 = sectionRow(sections, 1);
        assertEquals("体育西路站-杨箕站", text(s1, R.id.sectionName));
        // Both of S1's lines have data and share one colour, while S2's right line (L4, not
        // started) is grey, #CCCCCC.
        assertEquals("#1E90FF", fill(s1, R.id.leftLineColor));
        assertEquals("#1E90FF", fill(s1, R.id.rightLineColor));
        assertEquals("杨箕站-东山口站", text(s2, R.id.sectionName));
        assertEquals("#6A5ACD", fill(s2, R.id.leftLineColor));
        assertEquals("#CCCCCC", fill(s2, R.id.rightLineColor));

        // The text and the surrounding layout both open the line's detail; topText joins the
        // project, the section and the side with dashes.
        s1.findViewById(R.id.leftLineText).performClick();
        Intent intent = started(s1);
        assertStarts(DataMonitorDetailActivity.class, intent);
        assertEquals("L1", intent.getStringExtra("lineId"));
        assertEquals("广州地铁11号线-体育西路站-杨箕站-左线", intent.getStringExtra("topText"));

        s1.findViewById(R.id.rightLineLinearLayout).performClick();
        intent = started(s1);
        assertStarts(DataMonitorDetailActivity.class, intent);
        assertEquals("L2", intent.getStringExtra("lineId"));
        assertEquals("广州地铁11号线-体育西路站-杨箕站-右线", intent.getStringExtra("topText"));
    }

    @Test
    public void aLineWithoutDataHasNoData() {
        SectionActivity p1 = sections(0);
        View s2 = sectionRow(p1, 1);
        s2.findViewById(R.id.rightLineText).performClick();                // L4, not started
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        // The reset keeps the second assertion from passing on the first click's toast.
        ShadowToast.reset();
        s2.findViewById(R.id.rightLineLinearLayout).performClick();
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertNull(started(s2));
    }

    @Test
    public void aSectionsButtonsOpenItsDocumentProgressAndMonitoring() {
        SectionActivity sections = sections(0);
        View s1 = sectionRow(sections, 0);

        // The gongchengjianjie button opens the section's document in PdfActivity, with a title
        // that prefixes the section name.
        s1.findViewById(R.id.gongchengjianjie).performClick();
        Intent intent = started(s1);
        assertStarts(PdfActivity.class, intent);
        assertEquals("download/docs/s1.pdf", intent.getStringExtra("docUrl"));
        assertEquals("区间文档-体育西路站-杨箕站", intent.getStringExtra("projectName"));

        s1.findViewById(R.id.gongchengjindu).performClick();
        intent = started(s1);
        assertStarts(WebViewActivity.class, intent);
        assertEquals("setProcessBigData", intent.getStringExtra("functionName"));
        // data is a JavaScript object literal with unquoted keys, not JSON, and it embeds the API
        // path plus the token saved at login, so the token must match userPrefs.
        assertEquals("{url:\"api/GetPointsBySectionId?sectionId=S1\",token:\"" + userPrefs().getString("token", null) + "\"}",
                intent.getStringExtra("data"));
        assertEquals("app/poumianAndroid.html", intent.getStringExtra("url"));
        assertTrue(intent.getBooleanExtra("isShowLegend", false));

        s1.findViewById(R.id.jianceshuju).performClick();
        intent = started(s1);
        assertStarts(MonitorActivity.class, intent);
        assertEquals("S1", intent.getStringExtra("sectionId"));

        // The ribao button only toasts and starts nothing.
        s1.findViewById(R.id.ribao).performClick();
        assertEquals("日报", ShadowToast.getTextOfLatestToast());
        assertNull(started(s1));
    }

    @Test
    public void theProfileIsFetchedAndHandedToThePage() throws Exception {
        SectionActivity sections = sections(0);
        View s1 = sectionRow(sections, 0);
        // The poumiantu button fetches the profile before starting anything, so the wait uses
        // peek, which leaves the Intent queued for started to pop.
        s1.findViewById(R.id.poumiantu).performClick();
        waitFor("the profile", () -> shadowOf(sections).peekNextStartedActivity() != null);
        Intent intent = started(s1);
        assertStarts(WebViewActivity.class, intent);
        assertEquals("setSvg", intent.getStringExtra("functionName"));
        assertEquals("app/poumianAndroid.html", intent.getStringExtra("url"));
        assertTrue(intent.getBooleanExtra("isShowLegend", false));
        // Unlike the progress button, this data is real JSON: S1 with lines L1 and L2, and L1 has
        // three profile entries.
        JSONObject data = new JSONObject(intent.getStringExtra("data"));
        assertEquals("S1", data.getString("sectionId"));
        assertEquals(2, data.getJSONArray("lines").length());
        assertEquals("L1", data.getJSONArray("lines").getJSONObject(0).getString("id"));
        assertEquals(3, data.getJSONArray("lines").getJSONObject(0).getJSONArray("profile").length());
    }

    @Test
    public void aSectionWithoutADocumentStillOpensItsProgressProfileAndMonitoring() throws Exception {
        // Row 1 is P2, whose only section is S3.
        SectionActivity sections = sections(1);
        View s3 = sectionRow(sections, 0);
        assertEquals("公园前站-纪念堂站", text(s3, R.id.sectionName));
        assertEquals("#FF8C00", fill(s3, R.id.leftLineColor));
        assertEquals("#CCCCCC", fill(s3, R.id.rightLineColor));      // S3 has no right line
        s3.findViewById(R.id.rightLineText).performClick();
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        s3.findViewById(R.id.gongchengjianjie).performClick();
        // Without a document the gongchengjianjie button toasts and starts nothing, but the other
        // buttons below still open their screens.
        assertEquals("暂未上传工程简介。", ShadowToast.getTextOfLatestToast());
        assertNull(started(s3));
        s3.findViewById(R.id.gongchengjindu).performClick();
        assertTrue(started(s3).getStringExtra("data").contains("sectionId=S3"));
        s3.findViewById(R.id.jianceshuju).performClick();
        assertEquals("S3", started(s3).getStringExtra("sectionId"));
        s3.findViewById(R.id.poumiantu).performClick();
        // The profile is fetched before its activity starts, so it is waited for in the same way
        // as for S1.
        waitFor("the profile", () -> shadowOf(sections).peekNextStartedActivity() != null);
        assertEquals("S3", new JSONObject(started(s3).getStringExtra("data")).getString("sectionId"));
    }

    @Test
    public void monitoringListsTheSectionsPointsAndChartsTheChosenOne() throws Exception {
        SectionActivity sections = sections(0);
        View s1 = sectionRow(sections, 0);
        s1.findViewById(R.id.jianceshuju).performClick();
        // MonitorActivity is opened from the Intent the click queued, so it receives sectionId S1.
        MonitorActivity monitor = open(MonitorActivity.class, started(s1));
        Spinner items = monitor.findViewById(R.id.items);
        // The points load asynchronously and the spinner gets its adapter only when they arrive.
        waitFor("the points", () -> items.getAdapter() != null);
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(4, items.getAdapter().getCount());
        assertEquals("DB-01", items.getAdapter().getItem(0).toString());
        assertEquals("DB-04", items.getAdapter().getItem(3).toString());

        // Selecting index 1 picks DB-02, the name the chart data carries below.
        items.setSelection(1);
        monitor.findViewById(R.id.btnSearch).performClick();
        waitFor("the series", () -> shadowOf(monitor).peekNextStartedActivity() != null);
        Intent intent = shadowOf(monitor).getNextStartedActivity();
        assertStarts(WebViewActivity.class, intent);
        assertEquals("setChartNew", intent.getStringExtra("functionName"));
        assertEquals("app/echartAndroid.html", intent.getStringExtra("url"));
        assertEquals("landscape", intent.getStringExtra("orientation"));
        JSONObject data = new JSONObject(intent.getStringExtra("data"));
        assertEquals("DB-02", data.getString("name"));
        assertEquals(31, data.getJSONArray("values").length());     // a value a day since 30 days ago
        // dates and values are paired one to one, so their lengths must match.
        assertEquals(data.getJSONArray("dates").length(), data.getJSONArray("values").length());
    }

    @Test
    public void searchWithNoPointsListedDoesNothing() {
        logIn("zhangsan", "123456");
        // S9 is not a section the server knows, so the points request fails and the spinner stays
        // empty.
        MonitorActivity monitor = open(MonitorActivity.class, new Intent(app(), MonitorActivity.class).putExtra("sectionId", "S9"));   // no such section
        waitFor("the refusal", () -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
        // With nothing listed the search click has no point to chart, so after settling no
        // activity has been started.
        monitor.findViewById(R.id.btnSearch).performClick();
        settle();
        assertNull(shadowOf(monitor).getNextStartedActivity());
    }

    @Test
    public void aSectionWithoutPointsSaysSoAndCloses() {
        logIn("zhangsan", "123456");
        // S3 has no points
        MonitorActivity monitor = open(MonitorActivity.class, new Intent(app(), MonitorActivity.class).putExtra("sectionId", "S3"));
        // A section whose points list is empty shows this dialog instead of filling the spinner.
        waitFor("the dialog", () -> "当前区间暂无沉降点".equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler does its work through the main looper, so it is idled before
        // checking that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(monitor.isFinishing());
    }
}
