package com.garrania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, with Robolectric as its host (no test: it asserts nothing and the test run
 * leaves it out). Robolectric creates the Application that the manifest names; this does the rest
 * of the host's part: it installs the manifest's providers, launches the launcher activity, lets
 * the main looper run for a few seconds, writes a picture of the screen to target/screen.png and
 * prints what the screen shows. Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Running through JUnitCore lets RobolectricTestRunner build the Android environment around
     * start(). The exit code is the number of failures, so 0 means no failure.
     */
    public static void main(String[] args) {
        int failures = 0;
        for (Failure failure : JUnitCore.runClasses(AppStart.class).getFailures()) {
            System.err.println(failure.getTrace());
            failures++;
        }
        System.exit(failures);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        // A manifest without providers gives null here, which the next line turns into an empty
        // array.
        ProviderInfo[] providers = packageManager.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            // Providers are installed before the launch, so they exist when the activity starts.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        // If the manifest names no launcher activity, this is null and the next line throws.
        Intent launch = packageManager.getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Lets posted and delayed work of the first three seconds run, so the picture shows the
        // screen after startup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out to a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        print(screen);
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE is skipped with its whole subtree,
     * and empty texts are not printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
