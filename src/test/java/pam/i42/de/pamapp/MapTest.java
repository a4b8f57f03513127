/*
 * Robolectric tests for MapsActivity, each run against a backend that setUp starts and tearDown
 * stops. After a sync, markers appear only for members allowed by the category and keyword
 * preferences, and the premium member gets its own icon. Clicking an info window opens the
 * member's detail page, and the settings button opens the search form. The first location fix
 * moves the camera, stores the position and removes the location listener. A pause and resume
 * after changing the preferences redraws the markers.
 */
package pam.i42.de.pamapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pam.i42.de.pamapp.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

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
    public void mapShowsAllowedMembersOpensDetailAndSearchAndRecentresOnFirstFix() throws Exception {
        syncedDatabase();
        // category 2 (member 2) off; member 5 has no keyword, so the keyword filter leaves it out
        preferences().edit().putBoolean("category_2", false).commit();
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // The markers are added asynchronously, so each test waits until the map has at least one.
        final GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return !map.getMarkers().isEmpty();
            }
        });
        // Titles map to icon resource ids. Titles keep the HTML entities they are stored with, so
        // the expected keys below use them too.
        Map<String, Integer> icons = new HashMap<String, Integer>();
        for (Marker marker : map.getMarkers()) {
            icons.put(marker.getTitle(), marker.getIcon().getResourceId());
        }
        Map<String, Integer> expected = new HashMap<String, Integer>();
        // Four markers remain out of the synced members: one is dropped by its category and one by
        // the keyword filter.
        expected.put("Biomarkt Kollwitzkiez", R.drawable.marker1premium);
        expected.put("Naturkosmetik Sch&ouml;neberg", R.drawable.marker3);
        expected.put("Caf&eacute; Gr&uuml;nzeug", R.drawable.marker4);
        expected.put("Second-Hand M&ouml;bel Spandau", R.drawable.marker5);
        assertEquals(expected, icons);

        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().startsWith("Caf")) {
                // The listener is called directly with the marker whose title starts with "Caf",
                // just as a tap on its info window would.
                map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
            }
        }
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the member id as the int extra "extra_memberID".
        assertEquals(4, detail.getIntExtra("extra_memberID", -1));

        activity.findViewById(R.id.settingBtn).performClick();
        follow(activity, SearchActivity.class);

        Location fix = new Location("gps");
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        map.getOnMyLocationChangeListener().onMyLocationChange(fix);
        assertEquals(52.52, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(13.405, map.getCameraPosition().target.longitude, 1e-9);
        // The fix must centre the camera on its own coordinates at zoom 15.
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        // The listener is removed after the first fix, so later fixes no longer move the camera.
        assertNull(map.getOnMyLocationChangeListener());
        SharedPreferences preferences = preferences();
        // The position is stored as floats: 52.52 is saved as 52.52f, so an exact float comparison
        // works.
        assertEquals(52.52f, preferences.getFloat("lat", 0), 0f);
        assertEquals(13.405f, preferences.getFloat("lon", 0), 0f);
    }

    @Test
    public void keywordsAloneNarrowTheMapAndCategoriesWithoutMembersShowNone() throws Exception {
        syncedDatabase();
        // All eight categories are turned off, one commit for each.
        for (int c = 1; c <= 8; c++) {
            preferences().edit().putBoolean("category_" + c, false).commit();
        }
        // Only keyword_2 stays on, which leaves exactly two members on the map.
        for (int k = 1; k <= 5; k++) {
            preferences().edit().putBoolean("keyword_" + k, k == 2).commit();
        }
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        final GoogleMap map = ((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return !map.getMarkers().isEmpty();
            }
        });
        Set<String> titles = new HashSet<String>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertEquals(new HashSet<String>(Arrays.asList("Biomarkt Kollwitzkiez", "Second-Hand M&ouml;bel Spandau")), titles);

        preferences().edit().putBoolean("category_6", true).commit(); // no member has category 6
        // The test relies on the activity reading the filters again on resume: with category 6 on,
        // the map must become empty.
        controller.pause().resume();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().isEmpty();
            }
        });
    }
}
