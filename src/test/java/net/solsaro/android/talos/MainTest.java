/*
 * Checks the main screen opened after login. The bottom tabs swap the fragment in mainContainer
 * and the action-bar title. Back asks before exiting, and exit finishes the login screen too. The
 * storage permissions are requested on opening only while they are not granted. page() idles the
 * main looper first, because fragment transactions commit asynchronously.
 */
package net.solsaro.android.talos;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import net.solsaro.android.talos.activity.LoginActivity;
import net.solsaro.android.talos.activity.MainActivity;
import net.solsaro.android.talos.fragment.DataMonitorFragment;
import net.solsaro.android.talos.fragment.MapFragment;
import net.solsaro.android.talos.fragment.MyFragment;
import net.solsaro.android.talos.fragment.OverviewFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTest extends ServerTestCase {

    private static String title(MainActivity main) {
        // The title is a TextView inside the action bar's custom view, not the action bar's own
        // title.
        return ((TextView) main.getActionBar().getCustomView().findViewById(R.id.title_text)).getText().toString();
    }

    private static Fragment page(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentById(R.id.mainContainer);
    }

    @Test
    public void opensOnTheOverviewAndEachTabShowsItsPageAndTitle() {
        // openMain takes the logged-in LoginActivity; keeping that reference lets the exit test
        // check that it finishes too.
        MainActivity main = openMain(logIn("zhangsan", "123456")).get();
        assertTrue(page(main) instanceof OverviewFragment);
        assertEquals("概览", title(main));

        // The map tab's label checked below is the one for ProjectType "user", so that resource is
        // confirmed first.
        assertEquals("user", main.getString(R.string.ProjectType));
        main.findViewById(R.id.main_map).performClick();
        assertTrue(page(main) instanceof MapFragment);
        assertEquals("地图", title(main));
        assertEquals("全网图", ((RadioButton) main.findViewById(R.id.main_map)).getText().toString());

        main.findViewById(R.id.main_datamonitor).performClick();
        assertTrue(page(main) instanceof DataMonitorFragment);
        assertEquals("数据监测", title(main));

        main.findViewById(R.id.main_my).performClick();
        assertTrue(page(main) instanceof MyFragment);
        assertEquals("我的", title(main));

        main.findViewById(R.id.main_overview).performClick();
        assertTrue(page(main) instanceof OverviewFragment);
        assertEquals("概览", title(main));
        settle();
    }

    @Test
    public void backAsksAndExitClosesEveryActivity() {
        LoginActivity login = logIn("zhangsan", "123456");
        MainActivity main = openMain(login).get();
        settle();

        // onBackPressed is called directly; it shows a dialog instead of finishing.
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.main_exit_tip), shadowOf(ask).getMessage().toString());
        // The negative button cancels, so neither screen finishes.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles so that the dialog's click handling runs before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertFalse(login.isFinishing());

        main.onBackPressed();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Confirming finishes the main screen and also the login activity beneath it, so exit
        // closes the whole stack.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void asksForTheStoragePermissionsUntilGranted() {
        LoginActivity login = logIn("zhangsan", "123456");
        MainActivity main = openMain(login).get();
        // Request code 1, with read and then write storage in that order.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                asList(request.requestedPermissions));

        // Once both are granted, a fresh main screen makes no request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity again = openMain(login).get();
        // The new activity recorded no request, so getLastRequestedPermission is null.
        assertNull(shadowOf(again).getLastRequestedPermission());
        settle();
    }
}
