/*
 * Robolectric tests for the screens that sections and projects open: PdfActivity for documents,
 * and WebViewActivity or WebViewZoomActivity for the web charts. They reach these screens through
 * DataMonitorTest's static helpers, or open them directly with hand-built Intents. A downloaded
 * document is compared byte for byte with the resource under /server/. For a chart page the tests
 * check the loaded URL, the one BridgeWebView startup message queued before the page loads, and
 * the legend and orientation. FenXiContainer.data is static state shared across tests and is
 * cleared after each one.
 */
package net.solsaro.android.talos;

import static net.solsaro.android.talos.DataMonitorTest.projectsTab;
import static net.solsaro.android.talos.DataMonitorTest.row;
import static net.solsaro.android.talos.DataMonitorTest.sectionRow;
import static net.solsaro.android.talos.DataMonitorTest.sections;
import static net.solsaro.android.talos.DataMonitorTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.joanzapata.pdfview.PDFView;

import net.solsaro.android.talos.activity.MonitorActivity;
import net.solsaro.android.talos.activity.PdfActivity;
import net.solsaro.android.talos.activity.SectionActivity;
import net.solsaro.android.talos.activity.WebViewActivity;
import net.solsaro.android.talos.activity.WebViewZoomActivity;
import net.solsaro.android.talos.dto.FenXiContainer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Documents (PdfActivity) and the web charts (WebViewActivity, WebViewZoomActivity) the sections open. */
public class DocumentsAndChartsTest extends ServerTestCase {

    /**
     * The base that the app's relative page paths are expected to resolve against; the
     * slow-download test binds the same port after stopping the server.
     */
    private static final String SERVER = "http://127.0.0.1:18080/";

    @After
    public void forgetFenXiData() {
        // The field is static and would otherwise carry one test's value into the next.
        FenXiContainer.data = null;
    }

    private static byte[] served(String path) throws Exception {
        // The expected bytes for a served path, read from the test resources under /server/; a
        // path with no resource makes in null and the test fails.
        try (InputStream in = DocumentsAndChartsTest.class.getResourceAsStream("/server/" + path)) {
            return in.readAllBytes();
        }
    }

    /** The page finishing its load, which Robolectric's WebView never reports by itself. */
    private static void pageLoaded(BridgeWebView web) {
        // Calls the BridgeWebView's own client with the last loaded URL, which releases the
        // startup messages held until the page loads.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aProjectsDocumentIsDownloadedAndShownFromPageOne() throws Exception {
        ListView projects = projectsTab();
        // P1's document button queues the PdfActivity Intent that is opened next.
        row(projects, 0).findViewById(R.id.dayDoc).performClick();
        PdfActivity pdf = open(PdfActivity.class, started(projects));
        PDFView view = pdf.findViewById(R.id.pdfView);
        // The download runs in the background, and the view has a file only once it has finished.
        waitFor("the document", () -> view.getFile() != null);
        assertArrayEquals(served("download/docs/p1.pdf"), Files.readAllBytes(view.getFile().toPath()));
        // The document opens on page 1.
        assertEquals(1, view.getCurrentPage());
        assertEquals("工程项目文档-广州地铁11号线", ((TextView) pdf.getActionBar().getCustomView().findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void aDocumentTheServerDoesNotHaveGivesItsStatus() {
        logIn("zhangsan", "123456");
        PdfActivity pdf = open(PdfActivity.class, new Intent(app(), PdfActivity.class)
                .putExtra("docUrl", "download/docs/gone.pdf").putExtra("projectName", "区间文档-x"));
        // The HTTP status of the failed download is shown in the toast, for example 404, and no
        // file is handed to the view.
        waitFor("the toast", () -> "服务器异常:404".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((PDFView) pdf.findViewById(R.id.pdfView)).getFile());
    }

    @Test
    public void leavingADocumentWhileItDownloadsStopsTheDownload() throws Exception {
        logIn("zhangsan", "123456");
        // Stopping the regular server frees its port for the socket that answers only when the
        // test writes.
        server.stop();
        try (ServerSocket slow = new ServerSocket(18080)) {     // a server that answers only when told
            // The timeout makes the test fail rather than hang if PdfActivity never connects.
            slow.setSoTimeout(15000);
            ActivityController<PdfActivity> pdf = Robolectric.buildActivity(PdfActivity.class, new Intent(app(), PdfActivity.class)
                    .putExtra("docUrl", "download/docs/p1.pdf").putExtra("projectName", "区间文档-x")).setup();
            // Blocks until the activity's download connects, so the request is known to be in
            // flight before the activity is torn down.
            Socket download = slow.accept();
            idle();
            // A dialog is showing while the download waits.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Taking the activity through to destroy dismisses the dialog.
            pdf.pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The download is answered only after destroy, with a 4-byte body; the file stays
            // null, so the late result is not used.
            download.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\nConnection: close\r\n\r\n%PDF".getBytes(StandardCharsets.UTF_8));
            settle();
            assertNull(((PDFView) pdf.get().findViewById(R.id.pdfView)).getFile());
        }
    }

    @Test
    public void theProfilePageGetsTheDataAndItsAnswerShowsTheLegend() throws Exception {
        SectionActivity sections = sections(0);
        sectionRow(sections, 0).findViewById(R.id.poumiantu).performClick();
        waitFor("the profile", () -> shadowOf(sections).peekNextStartedActivity() != null);
        Intent intent = shadowOf(sections).getNextStartedActivity();
        WebViewActivity chart = open(WebViewActivity.class, intent);
        BridgeWebView web = chart.findViewById(R.id.webView);
        View legend = chart.findViewById(R.id.legend);

        assertEquals(SERVER + "app/poumianAndroid.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("registerHandler('setSvg'"));
        // The profile page hides the action bar, keeps portrait and queues exactly one message,
        // whose data is the Intent's data extra unchanged.
        assertFalse(chart.getActionBar().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, chart.getRequestedOrientation());
        assertEquals(1, web.getStartupMessages().size());
        BridgeWebView.Message m = web.getStartupMessages().get(0);
        assertEquals("setSvg", m.handlerName);
        assertEquals(intent.getStringExtra("data"), m.data);

        assertNull(shadowOf(web).getLastEvaluatedJavascript());     // held until the page has loaded
        pageLoaded(web);
        // After the page load the queued message is sent to the page as JavaScript that names the
        // handler.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("setSvg"));
        // The legend stays hidden until the page answers the message; handlerReturnData plays that
        // answer.
        assertEquals(View.GONE, legend.getVisibility());
        web.handlerReturnData(m.callbackId, "ok");
        assertEquals(View.VISIBLE, legend.getVisibility());
    }

    @Test
    public void theProgressPageGetsTheUrlAndTokenItFetchesWith() throws Exception {
        SectionActivity sections = sections(0);
        sectionRow(sections, 0).findViewById(R.id.gongchengjindu).performClick();
        // The row's context is SectionActivity, so the list view gives the same started queue as
        // the row itself.
        WebViewActivity chart = open(WebViewActivity.class, started(sections.findViewById(R.id.listSections)));
        BridgeWebView web = chart.findViewById(R.id.webView);
        assertEquals(SERVER + "app/poumianAndroid.html", shadowOf(web).getLastLoadedUrl());
        BridgeWebView.Message m = web.getStartupMessages().get(0);
        assertEquals("setProcessBigData", m.handlerName);
        // what the page does with it: ask the server for the url with the token
        String url = m.data.replaceAll(".*url:\"([^\"]*)\".*", "$1"), token = m.data.replaceAll(".*token:\"([^\"]*)\".*", "$1");
        // The page is expected to send the token as the Authorization header; a successful answer
        // carries S1 and its two lines under Data.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + url).openConnection();
        c.setRequestProperty("Authorization", token);
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(answer.toString(), answer.getBoolean("success"));
        assertEquals("S1", answer.getJSONObject("Data").getString("sectionId"));
        assertEquals(2, answer.getJSONObject("Data").getJSONArray("lines").length());
    }

    @Test
    public void theSettlementChartTurnsLandscapeAndShowsNoLegend() throws Exception {
        SectionActivity sections = sections(0);
        sectionRow(sections, 0).findViewById(R.id.jianceshuju).performClick();
        MonitorActivity monitor = open(MonitorActivity.class, started(sections.findViewById(R.id.listSections)));
        Spinner items = monitor.findViewById(R.id.items);
        waitFor("the points", () -> items.getAdapter() != null);
        // With no selection made, the search charts the first point, DB-01.
        monitor.findViewById(R.id.btnSearch).performClick();
        waitFor("the series", () -> shadowOf(monitor).peekNextStartedActivity() != null);
        WebViewActivity chart = open(WebViewActivity.class, shadowOf(monitor).getNextStartedActivity());
        BridgeWebView web = chart.findViewById(R.id.webView);

        assertEquals(SERVER + "app/echartAndroid.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("registerHandler('setChartNew'"));
        // The settlement chart asks for landscape, and unlike the profile page its legend stays
        // hidden even after the page answers.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, chart.getRequestedOrientation());
        BridgeWebView.Message m = web.getStartupMessages().get(0);
        assertEquals("setChartNew", m.handlerName);
        assertTrue(m.data.contains("\"name\":\"DB-01\""));
        pageLoaded(web);
        web.handlerReturnData(m.callbackId, "ok");
        assertEquals(View.GONE, chart.findViewById(R.id.legend).getVisibility());
    }

    @Test
    public void withoutUrlOrDataTheChartPageAndFenXiContainersDataAreUsed() {
        logIn("zhangsan", "123456");
        FenXiContainer.data = "{unit:\"日报\",Data:[]}";
        // The Intent carries only functionName, so the activity falls back to chartAndroid.html
        // and takes its data from FenXiContainer.data.
        Intent intent = new Intent().putExtra("functionName", "setChartD");
        // Copying the Intent gives both activities the same extras and lets each get its own
        // target class.
        WebViewActivity chart = open(WebViewActivity.class, new Intent(intent).setClass(app(), WebViewActivity.class));
        BridgeWebView web = chart.findViewById(R.id.webView);
        assertEquals(SERVER + "app/chartAndroid.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("setChartD", web.getStartupMessages().get(0).handlerName);
        assertEquals(FenXiContainer.data, web.getStartupMessages().get(0).data);

        // nothing in the app starts WebViewZoomActivity; it does the same without orientation or legend
        WebViewZoomActivity zoom = open(WebViewZoomActivity.class, new Intent(intent).setClass(app(), WebViewZoomActivity.class));
        // The zoom activity loads the same fallback page and sends the same handler name and data.
        BridgeWebView zweb = zoom.findViewById(R.id.webView);
        assertEquals(SERVER + "app/chartAndroid.html", shadowOf(zweb).getLastLoadedUrl());
        assertEquals("setChartD", zweb.getStartupMessages().get(0).handlerName);
        assertEquals(FenXiContainer.data, zweb.getStartupMessages().get(0).data);
    }
}
