/*
 * Robolectric tests of the signed-in user's account flows against the test server: the My page and
 * its toggles, the mobile-data bar, switching account, an unknown token, the version offer and
 * changing the password. Most tests log in as zhangsan with 123456, drive views by id, and then
 * check what was started, shown or stored in the user preferences. The preferences carry the login
 * state from one step to the next. Steps such as comparing the token before and after a change, or
 * logging in again, therefore depend on the order of calls within a test.
 */
package net.solsaro.android.talos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.solsaro.android.talos.activity.ChangePasswordActivity;
import net.solsaro.android.talos.activity.LoginActivity;
import net.solsaro.android.talos.activity.MainActivity;
import net.solsaro.android.talos.util.TSnackbarUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ServerTestCase {

    /**
     * Returns null until some AlertDialog has been shown, so the waitFor conditions test for null
     * before they read a message.
     */
    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Goes the way a user does: logs in, opens the main screen that the login started, and taps
     * the My tab. It idles before returning so that the page is in place when the test reads it.
     */
    private static MainActivity openMyPage() {
        MainActivity main = openMain(logIn("zhangsan", "123456")).get();
        main.findViewById(R.id.main_my).performClick();
        idle();
        return main;
    }

    @Test
    public void myPageShowsTheUserAndWritesItsToggles() {
        MainActivity main = openMyPage();
        assertEquals("zhangsan", ((TextView) main.findViewById(R.id.txtLoginName)).getText().toString());
        assertEquals("关于(V3.35)", ((TextView) main.findViewById(R.id.txtAbout)).getText().toString());
        ToggleButton status = main.findViewById(R.id.status);
        ToggleButton upstart = main.findViewById(R.id.isUpstart);
        assertTrue(status.isChecked());
        status.performClick();
        upstart.performClick();
        // The status toggle starts checked and is stored under isUpdateOverview, so one click must
        // store false. Each getBoolean default is the opposite of the expected value, so a key
        // that was never written fails the assert.
        assertFalse(userPrefs().getBoolean("isUpdateOverview", true));
        assertTrue(userPrefs().getBoolean("isUpstart", false));
    }

    @Test
    public void onMobileDataCallsWaitForTheToggleAndMainShowsTheBar() {
        LoginActivity login = logIn("zhangsan", "123456");
        // The network type is set before MainActivity is created, so the screen sees mobile data
        // from its first start.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        MainActivity main = open(MainActivity.class, shadowOf(login).getNextStartedActivity());
        assertTrue(TSnackbarUtil.getInstance().tsnackbar.isShown());
        main.findViewById(R.id.main_datamonitor).performClick();
        settle();
        // On mobile data, with isUpstart unset, no projects load even after settling.
        assertEquals(0, ((ListView) main.findViewById(R.id.listProjects)).getCount());

        // commit writes synchronously, so the next tab switch already reads isUpstart as true.
        // Leaving the tab and coming back is what makes the list load; the test server answers
        // with two projects.
        userPrefs().edit().putBoolean("isUpstart", true).commit();
        main.findViewById(R.id.main_my).performClick();
        main.findViewById(R.id.main_datamonitor).performClick();
        waitFor("the projects", () -> ((ListView) main.findViewById(R.id.listProjects)).getCount() == 2);
    }

    @Test
    public void switchAccountClearsTheUserAndOpensLogin() {
        MainActivity main = openMyPage();
        main.findViewById(R.id.changePassword).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.changeAccount).performClick();
        // The positive button confirms the switch in the dialog that changeAccount opens.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        // The token is cleared to an empty string, while id is removed outright; the null default
        // tells the two cases apart.
        assertEquals("", userPrefs().getString("token", ""));
        assertNull(userPrefs().getString("id", null));
    }

    @Test
    public void anUnknownTokenAsksToLogInAgain() {
        logIn("zhangsan", "123456");
        // A token the server does not know, written after a real login, so the rest of the user's
        // preferences are still present.
        userPrefs().edit().putString("token", "expired").commit();
        MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class));
        waitFor("the dialog", () -> latestDialog() != null && "超时，请重新登录！".equals(dialogMessage()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        // Confirming the notice removes every stored preference, not only the token.
        assertTrue(userPrefs().getAll().isEmpty());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedWithItsLink() throws Exception {
        MainActivity main = openMain(logIn("zhangsan", "123456")).get();
        waitFor("the update dialog", () -> latestDialog() != null && dialogMessage().contains("3.36"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent link;
        // Drains the started activities until the ACTION_VIEW one, skipping any started earlier.
        // If none was started, the queue runs out and the test fails on a null intent.
        do link = shadowOf(main).getNextStartedActivity(); while (!Intent.ACTION_VIEW.equals(link.getAction()));
        // The offered link must be reachable on the test server.
        fetch(link.getDataString());
    }

    @Test
    public void noDialogWhenThisVersionIsTheNewest() {
        // Raises the installed version code before the main screen checks for updates, so the 3.36
        // offer must not appear.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 336;
        openMain(logIn("zhangsan", "123456"));
        settle();
        assertTrue(latestDialog() == null || !dialogMessage().contains("3.36"));
    }

    /**
     * Each call opens a fresh screen, fills the three fields, taps sure and returns at once. Local
     * checks show their toast by then; server answers have to be waited for.
     */
    private static ChangePasswordActivity changePassword(String old, String password, String confirm) {
        ChangePasswordActivity activity = open(ChangePasswordActivity.class, new Intent(app(), ChangePasswordActivity.class));
        ((EditText) activity.findViewById(R.id.old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.confirm_password)).setText(confirm);
        activity.findViewById(R.id.sure).performClick();
        return activity;
    }

    @Test
    public void changePasswordSavesTheNewTokenAndTheNewPasswordLogsIn() {
        logIn("zhangsan", "123456");
        String token = userPrefs().getString("token", "");
        ChangePasswordActivity activity = changePassword("123456", "abcdef", "abcdef");
        waitFor("the success dialog", () -> latestDialog() != null && "修改密码成功！".equals(dialogMessage()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // A successful change stores a new token in place of the one saved at login.
        assertFalse(token.equals(userPrefs().getString("token", "")));
        logIn("zhangsan", "abcdef");
        // A separate, fresh login screen tries the old password; the server must refuse it.
        LoginActivity old = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) old.findViewById(R.id.loginName)).setText("zhangsan");
        ((EditText) old.findViewById(R.id.password)).setText("123456");
        old.findViewById(R.id.btnLogin).performClick();
        waitFor("the refusal", () -> "用户名或密码错误".equals(dialogMessage()));
    }

    @Test
    public void changePasswordRules() {
        logIn("zhangsan", "123456");
        // Each row holds the old password, the new password, its confirmation and the toast
        // expected. Every row breaks exactly one rule, in the order the screen checks them.
        String[][] cases = {
                {"", "abcdef", "abcdef", "请输入原密码！"},
                {"123456", "", "", "请输入新密码！"},
                {"123456", "123456", "123456", "原密码和新密码一样！"},
                {"123456", "abcdef", "", "请再次输入新密码！"},
                {"123456", "abcdef", "abcdeg", "两次密码输入不一致！"}};
        for (String[] c : cases) {
            changePassword(c[0], c[1], c[2]);
            // Read without waiting, so each of these rules has to be enforced before any request
            // is sent.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Lets earlier work finish, so that the server's refusal is the latest toast.
        settle();
        changePassword("wrong1", "abcdef", "abcdef");
        waitFor("the server's refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
