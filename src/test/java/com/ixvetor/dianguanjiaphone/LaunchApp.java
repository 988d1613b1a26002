/*
 * Runs the app by hand on Robolectric rather than checking anything. It starts the stub server and
 * the host services, grants every permission the manifest requests and opens the launcher
 * activity. Until the time limit it advances the main looper and clock and switches to any
 * activity the app starts. It saves the current screen as a PNG on each other pass.
 */
package com.ixvetor.dianguanjiaphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** "Starts" the app on the host: mvn test -Dtest=LaunchApp -Dlaunch.seconds=60 (0 = run until killed). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        String secs = System.getProperty("launch.seconds");
        // Without -Dlaunch.seconds the test is skipped, so an ordinary test run never blocks here.
        Assume.assumeTrue("only when -Dlaunch.seconds is given", secs != null);
        StubServer.ensureRunning();
        AppTestSupport.hostDevices();
        Context ctx = RuntimeEnvironment.getApplication();
        // Granting every requested permission lets screens that check permissions carry on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        // If several activities match, the first one resolved is used.
        String name = found.get(0).activityInfo.name;
        System.out.println("[launch] " + ctx.getPackageName() + " -> " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity a = Robolectric.buildActivity(cls, main.setClassName(ctx, name)).setup().get();
        // Zero or a negative value runs until the process is killed; 60 stops sixty seconds from
        // now.
        long end = Long.parseLong(secs) <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + 1000 * Long.parseLong(secs);
        File shot = new File("target/launch/screen.png");
        shot.getParentFile().mkdirs();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // run posted work, advance the clock
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) { // follow the app's own routing to the screen it starts
                System.out.println("[launch] -> " + next.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nc = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // The started screen becomes the one drawn, and continue skips the screenshot for
                // this pass.
                a = Robolectric.buildActivity(nc, next).setup().get();
                continue;
            }
            View d = a.getWindow().getDecorView();
            // Each pass draws the decor view into a new bitmap and overwrites the same screen.png,
            // so the file holds the latest screen.
            Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
            d.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream(shot)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
            // This real sleep, with the 500 ms idle above, paces the loop at about one screenshot
            // a second.
            Thread.sleep(500);
        }
        System.out.println("[launch] stopped; last screen in " + shot.getAbsolutePath());
    }
}
