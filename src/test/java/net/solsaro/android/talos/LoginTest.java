/*
 * Exercises the login screen against the test server. A good login stores the name in the
 * CurrentUser preferences and the id and token in userPrefs. A refused or empty form starts
 * nothing, the eye button toggles masking, and a background image is loaded. A stored token that
 * the server accepts skips straight to MainActivity.
 */
package net.solsaro.android.talos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import net.solsaro.android.talos.activity.LoginActivity;
import net.solsaro.android.talos.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends ServerTestCase {

    @Test
    public void logInSavesTheServersTokenAndOpensMain() {
        logIn("zhangsan", "123456");
        // The name is checked in both the CurrentUser file and userPrefs, which the other tests
        // read back.
        assertEquals("zhangsan", app().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).getString("loginName", null));
        assertEquals("zhangsan", userPrefs().getString("loginName", null));
        assertEquals("1", userPrefs().getString("id", null));
        // Only the token's presence is checked, since its value comes from the server.
        assertTrue(userPrefs().getString("token", "").length() > 0);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginName)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.password)).setText("654321");
        login.findViewById(R.id.btnLogin).performClick();
        // The refusal arrives from the server later, so the dialog text is polled rather than read
        // once.
        waitFor("the refusal", () -> "用户名或密码错误".equals(dialogMessage()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(app().getSharedPreferences("CurrentUser", Context.MODE_PRIVATE).getString("loginName", null));
    }

    @Test
    public void emptyNameOrPasswordIsRefusedWithoutARequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        // The empty-field checks answer at once with no wait, name before password: a name alone
        // still gets the password message.
        assertEquals("用户名不能为空！", dialogMessage());
        ((EditText) login.findViewById(R.id.loginName)).setText("zhangsan");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("密码不能为空！", dialogMessage());
        // Called before the final check so that any queued work has a chance to start an activity.
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void eyeShowsAndHidesThePassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.password);
        login.findViewById(R.id.eye).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.eye).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void theServersBackgroundIsLoadedBehindTheForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("the background", () -> login.findViewById(R.id.loginBackground).getBackground() instanceof BitmapDrawable);
        // Waiting for a BitmapDrawable and then checking its 64-pixel width confirms that a
        // decoded image became the background.
        assertEquals(64, ((BitmapDrawable) login.findViewById(R.id.loginBackground).getBackground()).getBitmap().getWidth());
    }

    @Test
    public void aSavedTokenTheServerKnowsOpensMainByItself() {
        logIn("zhangsan", "123456");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // peek leaves the intent queued for the assertion on the next line.
        waitFor("MainActivity", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // A token the server does not know keeps the third login screen open.
        userPrefs().edit().putString("token", "unknown").commit();
        ActivityController<LoginActivity> third = Robolectric.buildActivity(LoginActivity.class).setup();
        settle();
        assertNull(shadowOf(third.get()).getNextStartedActivity());
    }
}
