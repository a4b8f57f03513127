/*
 * Robolectric tests for the search form and the keyword pick list. Switches and the sort spinner
 * in SearchActivity write preferences. The list and the map read those preferences again on pause
 * and resume, so each change shows up in what they display. The helpers position and row find a
 * form row by its preference key and return its laid-out view. The second test ticks keywords in
 * SearchListActivity and checks the stored string set, the summary in the suggestion form and the
 * reset.
 */
package pam.i42.de.pamapp;

import android.app.ListActivity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pam.i42.de.pamapp.ProfileListTest.shown;
import static pam.i42.de.pamapp.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The last row of the form keyed by key (a headline may come first), or -1. */
    static int position(ListActivity form, String key) {
        // The scan does not stop at the first match, and it returns -1 when the key is absent.
        int position = -1;
        for (int i = 0; i < form.getListAdapter().getCount(); i++) {
            // Items are compared with key.equals, so the adapter's items must be the key strings
            // themselves.
            if (key.equals(form.getListAdapter().getItem(i))) {
                position = i;
            }
        }
        return position;
    }

    static View row(ListActivity form, String key) {
        // The main looper is run first so the list has laid out its rows.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only visible children, so the first visible position is subtracted
        // from the adapter position.
        return form.getListView().getChildAt(position(form, key) - form.getListView().getFirstVisiblePosition());
    }

    @Test
    public void searchFormSwitchesAndSortChangeWhatListAndMapShow() throws Exception {
        syncedDatabase();
        preferences().edit().putFloat("lat", 52.52f).putFloat("lon", 13.405f).commit();
        ActivityController<ProfileListActivity> listController = Robolectric.buildActivity(ProfileListActivity.class).setup();
        ProfileListActivity list = listController.get();
        // The starting order at this position is 1, 4, 2, 5, 3, 6.
        assertEquals(Arrays.asList("1", "4", "2", "5", "3", "6"), shown(list));
        list.findViewById(R.id.settingBtn).performClick();
        SearchActivity form = follow(list, SearchActivity.class);

        Switch category5 = (Switch) row(form, "category_5").findViewById(R.id.item_switch);
        assertEquals("Wohnen", category5.getText().toString());
        // Clicking the switch must store category_5 as false, which drops member 6 after the list
        // resumes.
        category5.performClick();
        assertFalse(preferences().getBoolean("category_5", true));
        listController.pause().resume();
        assertEquals(Arrays.asList("1", "4", "2", "5", "3"), shown(list));

        ((Spinner) row(form, "settings_sort").findViewById(R.id.item_spinner)).setSelection(2); // Bewertung
        shadowOf(Looper.getMainLooper()).idle();
        listController.pause().resume();
        assertEquals(Arrays.asList("4", "1", "2", "5", "3"), shown(list));

        ActivityController<MapsActivity> mapController = Robolectric.buildActivity(MapsActivity.class).setup();
        final GoogleMap map = ((SupportMapFragment) mapController.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() == 4; // not member 5 (no keyword) nor 6
            }
        });
        mapController.get().findViewById(R.id.settingBtn).performClick();
        SearchActivity mapForm = follow(mapController.get(), SearchActivity.class);
        // The form opened from the map has no sort row, so position returns -1.
        assertEquals(-1, position(mapForm, "settings_sort"));
        ((Switch) row(mapForm, "keyword_3").findViewById(R.id.item_switch)).performClick();
        mapController.pause().resume();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() == 3; // not member 2 (keyword 3 only)
            }
        });
    }

    @Test
    public void pickListKeepsTheTickedKeywordsAsAStringSetAndResets() throws Exception {
        firstStart();
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ListView details = (ListView) suggestion.findViewById(R.id.list2);
        shadowOf(Looper.getMainLooper()).idle();
        // The first row of the suggestion form's second list opens the pick list.
        details.getChildAt(0).performClick();
        SearchListActivity pick = follow(suggestion, SearchListActivity.class);
        ListView listView = pick.getListView();
        assertEquals("Gemüse", listView.getItemAtPosition(2));
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 is clicked twice and so ends up unticked. Items 2 and 4 stay ticked, and the set
        // holds their titles.
        shadowOf(listView).performItemClick(0);
        shadowOf(listView).performItemClick(2);
        shadowOf(listView).performItemClick(4);
        shadowOf(listView).performItemClick(0);
        assertEquals(new HashSet<String>(Arrays.asList("Gemüse", "Vegan")), preferences().getStringSet("keyword", null));

        // A freshly built view of row 0 shows the stored titles joined by ", ".
        View row = details.getAdapter().getView(0, null, details);
        assertEquals("Gemüse, Vegan", ((TextView) row.findViewById(R.id.item_value)).getText().toString());
        // A new pick list built from the same intent must restore the ticks from the stored set.
        ListView again = Robolectric.buildActivity(SearchListActivity.class, pick.getIntent()).setup().get().getListView();
        assertTrue(again.isItemChecked(2) && again.isItemChecked(4) && !again.isItemChecked(0));

        // Reset empties the stored set and clears every tick in the open list.
        pick.findViewById(R.id.resetBtn).performClick();
        Set<String> none = preferences().getStringSet("keyword", null);
        assertTrue(none.isEmpty());
        assertEquals(0, listView.getCheckedItemCount());
    }
}
