/*
 * Puts PerformanceFragment into MainActivity's container and checks that its BridgeWebView loads
 * the performance page from ServerUrl. It also checks that the server's project figures reach the
 * page as one "setChartPerformance" startup message. A user whose request fails gets a toast and
 * no message.
 */
package net.solsaro.android.talos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import net.solsaro.android.talos.activity.MainActivity;
import net.solsaro.android.talos.fragment.PerformanceFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PerformanceTest extends ServerTestCase {

    /** Shows the performance chart the way MainActivity's map tab does when ProjectType isn't "user". */
    private static BridgeWebView showPerformance(MainActivity main) {
        main.getFragmentManager().beginTransaction().replace(R.id.mainContainer, new PerformanceFragment()).commit();
        // The fragment commit runs on the main looper. Idling it makes the fragment's view exist
        // before findViewById.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.webView);
    }

    @Test
    public void performancePageGetsTheServersPerformanceData() throws Exception {
        BridgeWebView web = showPerformance(openMain(logIn("zhangsan", "123456")).get());
        assertEquals(app().getString(R.string.ServerUrl) + "app/performanceandroid.html", shadowOf(web).getLastLoadedUrl());
        // The data is read from the bridge's startup message list, which fills only once the
        // server's answer arrives.
        waitFor("the performance data", () -> !web.getStartupMessages().isEmpty());

        assertEquals(1, web.getStartupMessages().size());
        assertEquals("setChartPerformance", web.getStartupMessages().get(0).handlerName);
        JSONObject data = new JSONObject(web.getStartupMessages().get(0).data);
        assertTrue(data.getBoolean("success"));
        JSONArray projects = data.getJSONArray("Data");
        // zhangsan's answer holds two projects. The first one carries ring totals and a
        // not-started count.
        assertEquals(2, projects.length());
        assertEquals("广州地铁11号线", projects.getJSONObject(0).getString("Name"));
        assertEquals(2840, projects.getJSONObject(0).getInt("RingTotal"));
        assertEquals(1, projects.getJSONObject(0).getInt("NotStarted"));
        assertEquals("广州地铁12号线", projects.getJSONObject(1).getString("Name"));
    }

    @Test
    public void aFailedAnswerSaysSo() {
        BridgeWebView web = showPerformance(openMain(logIn("wangwu", "111111")).get());    // a user without projects
        waitFor("the refusal", () -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
        // When the request fails, no message is handed to the page.
        assertTrue(web.getStartupMessages().isEmpty());
    }
}
