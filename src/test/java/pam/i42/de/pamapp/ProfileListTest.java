/*
 * Robolectric tests for the member list in ProfileListActivity. setUp starts the backend, syncs
 * the data and sets the stored position that distance sorting uses. The tests check the row order,
 * the category and keyword filters, the search field, and the loading dialog. shown waits for the
 * loading dialog to close and then reads the member ids from the adapter, and list builds a fresh
 * activity each time so it reads the current preferences. Together the asserts show that premium
 * members within 5 km come first and the rest follow the chosen sort.
 */
package pam.i42.de.pamapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListAdapter;
import android.widget.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pam.i42.de.pamapp.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class ProfileListTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        syncedDatabase();
        at(52.52f, 13.405f); // Alexanderplatz: 1, 4 (premium), 2, 5, 3, 6 by distance
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Latitude and longitude are written in one commit, so the list never reads one new value with
     * one old one.
     */
    static void at(float lat, float lon) {
        preferences().edit().putFloat("lat", lat).putFloat("lon", lon).commit();
    }

    /** Waits for the list's loading dialog to close, then gives the member ids of the rows. */
    static List<String> shown(ProfileListActivity activity) throws Exception {
        // The check uses whichever dialog was shown last, which is assumed to be the list's
        // loading dialog.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        List<String> ids = new ArrayList<String>();
        ListAdapter adapter = activity.getListAdapter();
        // A null adapter counts as an empty list. Each item is a Map whose ITEM_ID entry holds the
        // member id as a string.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ids.add(((Map<String, String>) adapter.getItem(i)).get(ProfileListActivity.ITEM_ID));
        }
        return ids;
    }

    static List<String> list() throws Exception {
        // Building a new activity on each call makes it read the preferences as they stand at that
        // moment.
        return shown(Robolectric.buildActivity(ProfileListActivity.class).setup().get());
    }

    @Test
    public void listShowsAllowedMembersPremiumNearFirstThenByDistanceAndOpensDetail() throws Exception {
        at(52.531677f, 13.381777f); // by distance 1, 5, 4 (premium, 4.4 km), 2, 3, 6
        preferences().edit().putBoolean("category_5", false).commit(); // member 6
        ProfileListActivity activity = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
        // Members 1 and 4 are premium and lie within 5 km, so they lead. Members 5, 2 and 3 follow
        // by distance, and 6 is dropped with category 5.
        assertEquals(Arrays.asList("1", "4", "5", "2", "3"), shown(activity));
        // Row 1 is member 4, so the detail intent must carry id 4.
        shadowOf(activity.getListView()).performItemClick(1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, detail.getIntExtra("extra_memberID", -1));
    }

    @Test
    public void typingInTheSearchFieldNarrowsByNameOrCity() throws Exception {
        ProfileListActivity activity = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
        shown(activity);
        SearchView searchView = (SearchView) activity.findViewById(R.id.search);
        searchView.setQuery("mode", false);
        // The search matches parts of names case-insensitively: "mode" leaves only member 2, and
        // "Grün" leaves only member 4.
        assertEquals(Arrays.asList("2"), shown(activity));
        searchView.setQuery("Grün", false);
        assertEquals(Arrays.asList("4"), shown(activity));
        searchView.setQuery("berlin", false);
        // Every member matches on the city, so the list keeps its normal order. A city no member
        // has gives an empty list.
        assertEquals(Arrays.asList("1", "4", "2", "5", "3", "6"), shown(activity));
        searchView.setQuery("Hamburg", false);
        assertEquals(Arrays.asList(), shown(activity));

        // with no category ticked the list is unrestricted, and so is the search
        for (int c = 1; c <= 8; c++) {
            preferences().edit().putBoolean("category_" + c, false).commit();
        }
        activity = Robolectric.buildActivity(ProfileListActivity.class).setup().get();
        shown(activity);
        ((SearchView) activity.findViewById(R.id.search)).setQuery("mode", false);
        assertEquals(Arrays.asList("2"), shown(activity));
    }

    @Test
    public void categoriesCombineWithOrAndKeywordsWithAnd() throws Exception {
        // All keywords off, and categories 2 to 8 off except 4, so categories 1 and 4 are the only
        // ones ticked.
        for (int k = 1; k <= 5; k++) {
            preferences().edit().putBoolean("keyword_" + k, false).commit();
        }
        for (int c = 2; c <= 8; c++) {
            preferences().edit().putBoolean("category_" + c, c == 4).commit();
        }
        assertEquals(Arrays.asList("1", "4"), list()); // categories 1 or 4
        preferences().edit().putBoolean("keyword_1", true).putBoolean("keyword_5", true).commit();
        // Keywords must all match: with 1 and 5 ticked, only member 4 has both.
        assertEquals(Arrays.asList("4"), list()); // keywords 1 and 5
        for (int c = 1; c <= 8; c++) {
            preferences().edit().putBoolean("category_" + c, true).commit();
        }
        preferences().edit().putBoolean("keyword_5", false).putBoolean("keyword_2", true).putBoolean("keyword_4", true).commit();
        // With every category ticked, keywords 1, 2 and 4 leave member 1 alone.
        assertEquals(Arrays.asList("1"), list()); // keywords 1, 2 and 4
        preferences().edit().putBoolean("keyword_1", false).putBoolean("keyword_4", false).putBoolean("keyword_3", true).putBoolean("keyword_5", true).commit();
        assertEquals(Arrays.asList("1", "4", "2", "5", "3", "6"), list()); // keywords 2, 3 and 5: none has all three
        for (int c = 1; c <= 8; c++) {
            preferences().edit().putBoolean("category_" + c, false).commit();
        }
        preferences().edit().putBoolean("keyword_3", false).putBoolean("keyword_5", false).putBoolean("keyword_1", true).commit();
        // Category_6 was switched off in the loop above, so no category is ticked here and
        // keywords 1 and 2 select on their own.
        assertEquals(Arrays.asList("1"), list()); // keywords 1 and 2 alone
        preferences().edit().putBoolean("category_6", true).commit();
        assertEquals(Arrays.asList(), list()); // no member has category 6
    }

    @Test
    public void closingTheListWhileItLoadsClosesItsDialog() throws Exception {
        // a task ahead in the queue holds the list's load back
        final CountDownLatch hold = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one at a time by default, so this waiting task blocks the
        // list's load until the latch opens.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return null;
            }
        }.execute();
        try {
            ActivityController<ProfileListActivity> controller = Robolectric.buildActivity(ProfileListActivity.class).setup();
            // The load cannot start, so the loading dialog is still open after setup.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Destroying the activity must close its dialog while the load is still queued.
            controller.pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The latch is released even if an assert fails, so the blocked queue does not hold up
            // later tasks.
            hold.countDown();
        }
    }

    @Test
    public void sortSettingAndPremiumRadiusDecideTheOrder() throws Exception {
        // The int values of settings_sort are positions: 1 is name and 2 is rating; 0, set below,
        // is distance.
        preferences().edit().putInt("settings_sort", 1).commit(); // Name
        assertEquals(Arrays.asList("1", "4", "5", "2", "3", "6"), list());
        preferences().edit().putInt("settings_sort", 2).commit(); // Bewertung
        assertEquals(Arrays.asList("4", "1", "2", "5", "3", "6"), list());
        preferences().edit().putInt("settings_sort", 0).commit(); // Entfernung
        at(52.536f, 13.25f); // Spandau: the premium members are over 5 km away
        // At this position both premium members are over 5 km away, so nothing is moved ahead and
        // the list is plain distance order.
        assertEquals(Arrays.asList("6", "5", "3", "1", "4", "2"), list());
    }

    @Test
    public void withNoCategoryTheRadiusWidensWhenNoneIsNearBy() throws Exception {
        for (int c = 1; c <= 8; c++) {
            preferences().edit().putBoolean("category_" + c, false).commit();
        }
        at(53.55f, 9.99f); // Hamburg, 243 to 259 km away
        // With no category ticked and every member over 240 km away, all six are still shown,
        // ordered by distance.
        assertEquals(Arrays.asList("6", "5", "3", "1", "4", "2"), list());
    }
}
