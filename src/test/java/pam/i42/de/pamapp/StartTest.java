package pam.i42.de.pamapp;

import android.content.Context;
import android.content.SharedPreferences;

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
import static org.junit.Assert.assertTrue;
import static pam.i42.de.pamapp.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
        pass(3100);
        follow(splash, OnboardingActivity.class);
    }

    @Test
    public void laterStartSyncsAndOpensTheMap() throws Exception {
        firstStart();
        RuntimeEnvironment.getApplication().getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE).edit()
                .putBoolean("show_onboardingscreen", true).putLong("last_launch_time", System.currentTimeMillis()).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return helper().getMemberDao().countOf() == 6;
            }
        });
        assertEquals(34, helper().getProfileFieldDao().countOf());
        pass(3100);
        follow(splash, MapsActivity.class);
    }
}
