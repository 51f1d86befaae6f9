package net.solsaro.android.talos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.solsaro.android.talos.activity.LoginActivity;
import net.solsaro.android.talos.activity.MainActivity;
import net.solsaro.android.talos.service.UpdateLastDataService;
import net.solsaro.android.talos.service.UpdateOverviewService;
import net.solsaro.talos.server.TalosServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs the replacement server on ServerUrl's port and the app on a Wi-Fi network, as a phone would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerTestCase.StartedServices.class)
public abstract class ServerTestCase {

    protected TalosServer server;

    /**
     * Static so the shadow and the static helpers can reach it. Keys are service class names,
     * matching intent components in runStartedServices.
     */
    private static final Map<String, Service> services = new HashMap<>();

    @Before
    public void startServer() {
        // Only the port is taken from ServerUrl, so the app's own requests reach this server
        // unchanged.
        server = TalosServer.start(Uri.parse(app().getString(R.string.ServerUrl)).getPort());
        // The app sees a connected Wi-Fi network.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Static state outlives a test in the same JVM, so both lists start empty for each test.
        services.clear();
        StartedServices.started.clear();
        for (Class<? extends Service> type : Arrays.asList(UpdateOverviewService.class, UpdateLastDataService.class)) {
            // One instance per type, created before any activity binds. Binds and starts reach
            // this same object.
            Service service = Robolectric.buildService(type).create().get();
            services.put(type.getName(), service);
            Intent intent = new Intent(app(), type);
            // A bind to this type's intent returns this instance's binder instead of a new
            // service.
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
    }

    /** The host's part for the app's services: a bind gets the service's binder (above), a start runs it. */
    protected static void runStartedServices() {
        // Loops until empty, because a started service may start another.
        while (!StartedServices.started.isEmpty()) {
            Intent intent = StartedServices.started.remove(0);
            // Every start runs with flags 0 and startId 1. Only the two types registered in
            // startServer can run here; any other component finds no service.
            services.get(intent.getComponent().getClassName()).onStartCommand(intent, 0, 1);
        }
    }

    /** Keeps the services the app starts (Robolectric lists a bind among the started services too). */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class StartedServices extends ShadowContextImpl {
        static final List<Intent> started = new ArrayList<>();

        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            // Recorded before delegating, so Robolectric's own list of started services
            // (getNextStoppedService and the like) stays intact.
            started.add(service);
            return super.startService(service);
        }
    }

    @After
    public void stopServer() {
        // Frees the port for the next test's server.
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock deadline, since the server answers on other threads and the looper clock
        // does not advance with them.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the callbacks those threads posted before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // Services started by those callbacks run in the same round, so their answers count
            // for this check.
            runStartedServices();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                // Gives the network threads time between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the requests in flight come back (for checking that nothing happened). */
    protected static void settle() {
        // 700 ms of real time, with the looper idled and started services run all the while.
        long end = System.currentTimeMillis() + 700;
        waitFor("time", () -> System.currentTimeMillis() > end);
    }

    /** Logs in through the login form and returns the login screen once it has started MainActivity. */
    protected static LoginActivity logIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginName)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The click sends the login request, and MainActivity starts only after its answer.
        waitFor("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
        // Consumes the intent, so later checks on the login screen see only newer ones.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        return login;
    }

    /** The user's own preferences, as the app opens them. */
    protected static android.content.SharedPreferences userPrefs() {
        // Each user's preferences live in a file named by the loginName stored in CurrentUser.
        String name = app().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).getString("loginName", null);
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The class name of the next activity the screen started (skipping the permission request), or null. */
    protected static String nextStarted(Activity activity) {
        Intent intent;
        do {
            // Intents without a component, such as the permission request, are skipped.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** MainActivity from the intent the login screen started (explicit, without extras). */
    protected static ActivityController<MainActivity> openMain(LoginActivity login) {
        // A new intent, equal to the one the login started because that one is explicit and
        // carries no extras.
        return Robolectric.buildActivity(MainActivity.class, new Intent(login, MainActivity.class)).setup();
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** The message of the latest dialog, or null. */
    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : text(dialog.findViewById(android.R.id.message));
    }

    /** A GET with the signed-in user's token, as the app sends it. */
    protected static String get(String path) throws Exception {
        // Only spaces are escaped. Any other character in the path goes out as given.
        HttpURLConnection c = (HttpURLConnection) new URL(app().getString(R.string.ServerUrl) + path.replace(" ", "%20")).openConnection();
        // Sends an empty header when no token is stored.
        c.setRequestProperty("Authorization", userPrefs().getString("token", ""));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the server answers for a link the app opened: status 200, and its text. */
    protected static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Checked first, since reading an error answer's input stream throws instead of returning
        // text.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
