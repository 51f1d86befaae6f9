/*
 * Checks that the package's launch intent names the login activity. It then builds that activity
 * from the intent through Robolectric's full setup, and expects a login button and a password
 * field whose class is exactly EditText.
 */
package net.solsaro.android.talos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensTheLoginForm() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals("net.solsaro.android.talos.activity.LoginActivity", launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        assertNotNull(login.findViewById(R.id.btnLogin));
        // The exact class is compared, so an EditText subclass in the layout would fail this
        // check.
        assertEquals(EditText.class, login.findViewById(R.id.password).getClass());
    }
}
