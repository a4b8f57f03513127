package pam.i42.de.pamapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backendstub.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app in its host, Robolectric, against the backend stand-in. It does
 * the host's part: starts the launcher activity, lets time pass as on a device, opens each screen
 * the app starts, prints its class and visible texts, and keeps the app's preferences between runs
 * as a device does. Where a screen opens nothing by itself, it taps the view named by the system
 * property "taps" (comma-separated id names, each once), as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    static final File PREFERENCES = new File("target/app-data/BewusstBesser.xml");

    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Result result = JUnitCore.runClasses(AppLauncher.class);
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File preferences = new File(app.getDataDir(), "shared_prefs/BewusstBesser.xml");
        if (PREFERENCES.exists()) {
            preferences.getParentFile().mkdirs();
            Files.copy(PREFERENCES.toPath(), preferences.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        List<String> taps = new ArrayList<String>(Arrays.asList(System.getProperty("taps", "").split(",")));

        Intent intent = new Intent(app, SplashScreen.class);
        for (int screen = 0; intent != null && screen < 10; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Intent next = settle(activity);
            print(activity);
            for (String tap : new ArrayList<String>(taps)) {
                View view = activity.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName()));
                if (next == null && view != null) {
                    System.out.println("  (tap " + tap + ")");
                    taps.remove(tap);
                    view.performClick();
                    next = settle(activity);
                }
            }
            intent = next;
        }

        app.getSharedPreferences("BewusstBesser", 0).edit().commit();
        PREFERENCES.getParentFile().mkdirs();
        Files.copy(preferences.toPath(), PREFERENCES.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Lets up to 5 s pass on the main looper in step with the clock (the splash waits 3 s, the
     * background tasks run on real threads) and gives the next screen the activity starts.
     */
    private Intent settle(Activity activity) throws InterruptedException {
        for (int step = 0; step < 50; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                shadowOf(Looper.getMainLooper()).idle();
                return next;
            }
        }
        return null;
    }

    private void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity) {
            SupportMapFragment map = (SupportMapFragment) ((FragmentActivity) activity)
                    .getSupportFragmentManager().findFragmentById(R.id.map);
            if (map != null) {
                for (Marker marker : map.getMap().getMarkers()) {
                    System.out.println("  [marker] " + marker.getTitle());
                }
            }
        }
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
