package pam.i42.de.pamapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import backendstub.BackendServer;
import pam.i42.de.pamapp.model.base.DatabaseHelper;
import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.synchronization.SynchronizerTask;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the backend stand-in behind the proxy setting, the database file, and time
 * passing on the main looper while the app's background tasks run on real threads.
 */
public final class TestSupport {

    public static BackendServer startBackend() throws IOException {
        return startBackend(BackendServer.SEED_FILE);
    }

    public static BackendServer startBackend(String seedFile) throws IOException {
        BackendServer server = BackendServer.start(0, seedFile);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public static File databaseFile() {
        return new File(DatabaseHelper.getDbPath(RuntimeEnvironment.getApplication()) + DatabaseHelper.DATABASE_NAME);
    }

    public static void deleteDatabase() {
        databaseFile().delete();
    }

    public static DatabaseHelper helper() {
        return DatabaseManager.getInstance().getHelper();
    }

    /** Lets the main looper run in step with the clock until the condition holds (10 s at most). */
    public static void settle(Callable<Boolean> done) throws Exception {
        for (int step = 0; step < 200; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    /** Lets the given time pass on the main looper, with the background tasks running meanwhile. */
    public static void pass(long millis) throws Exception {
        final long end = SystemClock.uptimeMillis() + millis;
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return SystemClock.uptimeMillis() >= end;
            }
        });
    }

    /** A first start (no database file): the splash copies the asset and switches the filters on. */
    public static SplashScreen firstStart() {
        deleteDatabase();
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    /** A first start, then one sync from the backend stand-in, as the app's own task runs it. */
    public static void syncedDatabase() throws Exception {
        sync(firstStart());
    }

    public static void sync(Activity activity) throws Exception {
        final SynchronizerTask task = new SynchronizerTask();
        task.setContextFile(null);
        task.setActivity(activity);
        task.setDatabaseHelper(helper());
        task.execute();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return task.getStatus() == SynchronizerTask.Status.FINISHED;
            }
        });
    }

    /** Starts the activity the given one started last, as the host would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Runs the splash's 3 s timer at once and forgets the screens started so far, so that a later
     * look at the started screens sees only the test's own.
     */
    public static void leaveSplash() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The app's preferences ("BewusstBesser"). */
    public static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE);
    }
}
