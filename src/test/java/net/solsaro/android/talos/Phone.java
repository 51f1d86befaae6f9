package net.solsaro.android.talos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (not a test): the host's part of a phone under Robolectric. With the replacement server
 * running and on Wi-Fi, it opens the app from the manifest's launcher entry and saves the screen to
 * target/screen.png. Run it with: mvn -B test -Dtest=Phone
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone extends ServerTestCase {

    @Test
    public void start() throws Exception {
        // The activity comes from the manifest's launcher entry and is loaded by name, so the
        // launcher entry decides what is shown.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Drawing before the background bitmap has loaded would save a screen without it.
        waitFor("the login background", () -> activity.findViewById(R.id.loginBackground).getBackground() instanceof BitmapDrawable);
        // Runs what the load posted, so the layout is final before drawing.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode on the class makes draw() produce real pixels. The bitmap has the
        // decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root under mvn.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Talos: " + activity.getClass().getSimpleName() + " shown, screen saved to target/screen.png");
    }
}
