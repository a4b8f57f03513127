/*
 * Drives SplashScreen under Robolectric against a local backend server and checks which screen
 * follows a start. Each test does a first start and then rewrites the "BewusstBesser" preferences
 * to model a later one, with onboarding already shown and a last launch some days back. Time
 * passes on the main looper through pass and settle while background work runs on real threads,
 * and follow checks which activity was started and builds it.
 */
package pam.i42.de.pamapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pam.i42.de.pamapp.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Started before each test and stopped after it; startBackend points the JVM's HTTP proxy
     * properties at its port, so app requests reach it.
     */
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartCopiesTheAssetSwitchesFiltersOnAndOpensOnboarding() throws Exception {
        SplashScreen splash = firstStart();
        assertTrue(databaseFile().exists());
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE);
        assertTrue(preferences.getBoolean("category_8", false));
        assertTrue(preferences.getBoolean("keyword_4", false));
        // Moves the main looper's clock past the splash's 3 s timer, so the splash starts its next
        // screen.
        pass(3100);
        // the full onboarding; its button stores that it was shown and when, and opens the map
        OnboardingActivity onboarding = follow(splash, OnboardingActivity.class);
        assertEquals(onboarding.getString(R.string.onboarding_title), title(onboarding));
        onboarding.findViewById(R.id.onboardingButton).performClick();
        assertTrue(preferences.getBoolean("show_onboardingscreen", false));
        follow(onboarding, MapsActivity.class);
    }

    @Test
    public void laterStartSyncsAndOpensTheMap() throws Exception {
        firstStart();
        // commit writes synchronously, so the splash built next reads these values; 27 days back
        // is within four weeks, so only the map is expected.
        RuntimeEnvironment.getApplication().getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE).edit()
                .putBoolean("show_onboardingscreen", true).putLong("last_launch_time", daysAgo(27)).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Polls for up to 10 s until the background sync has filled the member table.
        settle(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return helper().getMemberDao().countOf() == 6;
            }
        });
        assertEquals(34, helper().getProfileFieldDao().countOf());
        pass(3100);
        follow(splash, MapsActivity.class);
    }

    @Test
    public void laterStartMoreThanFourWeeksAfterTheLastOnboardingShowsTheSmallOne() throws Exception {
        firstStart();
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE);
        // 29 days back is past four weeks (28 days), so the small onboarding is expected.
        preferences.edit().putBoolean("show_onboardingscreen", true).putLong("last_launch_time", daysAgo(29)).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        pass(3100);
        settle(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return helper().getMemberDao().countOf() == 6;
            }
        });
        assertTrue(preferences.getBoolean("show_onboardingscreen_small", false));
        OnboardingActivity onboarding = follow(splash, OnboardingActivity.class);
        assertEquals(onboarding.getString(R.string.onboarding_small_title), title(onboarding));
        // the button clears the small flag and counts the next 4 weeks from now
        onboarding.findViewById(R.id.onboardingButton).performClick();
        assertFalse(preferences.getBoolean("show_onboardingscreen_small", true));
        // Within 60 s of now shows the click reset the time, instead of leaving it at 29 days
        // back.
        assertTrue(System.currentTimeMillis() - preferences.getLong("last_launch_time", 0) < 60000);
        follow(onboarding, MapsActivity.class);
    }

    private static long daysAgo(int days) {
        // 24L makes the product long: 29 days is 2,505,600,000 ms, past the int maximum of
        // 2,147,483,647, so int arithmetic would overflow.
        return System.currentTimeMillis() - days * 24L * 3600 * 1000;
    }

    private static String title(OnboardingActivity onboarding) {
        // The title tells the full onboarding from the small one.
        return ((TextView) onboarding.findViewById(R.id.onboardingTitle)).getText().toString();
    }
}
