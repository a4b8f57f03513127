package pam.i42.de.pamapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pam.i42.de.pamapp.TestSupport.*;

/** Jobs 14 (imprint), 15 (news), 16 (add news) and 20 (tab bar). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ContentTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void newsListsTheSyncedNewsAndAddNewsPostsOneThatTheNextSyncBrings() throws Exception {
        syncedDatabase();
        leaveSplash();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = news.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Wochenmarkt am Samstag", row(list, 0, R.id.newsTitle));
        assertEquals("Regionales Obst und Gemüse, jeden Samstag von 8 bis 14 Uhr.", row(list, 0, R.id.newsContent));
        assertEquals("Neue Mitglieder im Kiez", row(list, 1, R.id.newsTitle));

        news.findViewById(R.id.newsAddButton).performClick();
        final AddNewsActivity add = follow(news, AddNewsActivity.class);
        EditText title = (EditText) add.findViewById(R.id.headline);
        EditText content = (EditText) add.findViewById(R.id.resetBtn);
        add.findViewById(R.id.viewLine).performClick();
        assertEquals(add.getString(R.string.map) + "\n" + add.getString(R.string.logoImg), dialogMessage());
        title.setText("Tauschbörse im Café");
        add.findViewById(R.id.viewLine).performClick();
        assertEquals("\n" + add.getString(R.string.logoImg), dialogMessage());
        content.setText("Am Sonntag ab 11 Uhr.");
        ShadowAlertDialog.reset();
        add.findViewById(R.id.viewLine).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(add.getString(R.string.create_calendar_message), ShadowToast.getTextOfLatestToast());

        sync(add);
        add.findViewById(R.id.naviNews).performClick();
        list = follow(add, NewsActivity.class).getListView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Tauschbörse im Café", row(list, 0, R.id.newsTitle));
        assertEquals("Am Sonntag ab 11 Uhr.", row(list, 0, R.id.newsContent));
    }

    @Test
    public void tabsLeadBetweenScreensTheActiveOneTintedAndTheImprintShowsItsPage() throws Exception {
        firstStart();
        leaveSplash();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertTinted(news, R.id.naviNews, R.id.naviMap);

        int[] tabs = {R.id.naviNews, R.id.naviMap, R.id.naviList, R.id.naviList2, R.id.naviSearch, R.id.naviSuggestion, R.id.naviImprint};
        Class<?>[] screens = {null, MapsActivity.class, ProfileListActivity.class, ProfileListActivity.class,
                SearchActivity.class, SuggestionActivity.class, ImprintActivity.class};
        int[] listTabs = {0, 0, 1, 2, 0, 0, 0};
        for (int i = 0; i < tabs.length; i++) {
            news.findViewById(tabs[i]).performClick();
            if (screens[i] == null) {
                assertNull(shadowOf(news).peekNextStartedActivity());
                continue;
            }
            Intent started = shadowOf(news).peekNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (listTabs[i] > 0) {
                assertEquals(listTabs[i], started.getIntExtra("extra_profiletabbar", 0));
            }
            if (i < tabs.length - 1) {
                shadowOf(news).getNextStartedActivity();
            }
        }

        ImprintActivity imprint = follow(news, ImprintActivity.class);
        assertTinted(imprint, R.id.naviImprint, R.id.naviNews);
        String page = shadowOf((WebView) imprint.findViewById(R.id.webviewImprint)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h1 style='color:#2E7D32'>Impressum</h1></div><p>Bewusst Besser e.V.<br/>Musterstra&szlig;e 1<br/>"));
        // the search tab passes no extra: the form keeps its default, the map
        assertTinted(Robolectric.buildActivity(SearchActivity.class).setup().get(), R.id.naviMap, R.id.naviList);
    }

    static void assertTinted(Activity activity, int active, int inactive) {
        int main = activity.getResources().getColor(R.color.mainColor);
        Button tab = (Button) activity.findViewById(active);
        assertEquals(main, tab.getCurrentTextColor());
        assertEquals(new PorterDuffColorFilter(main, PorterDuff.Mode.SRC_IN), tab.getCompoundDrawables()[1].getColorFilter());
        Button other = (Button) activity.findViewById(inactive);
        assertEquals(activity.getResources().getColor(R.color.darkgreyColor), other.getCurrentTextColor());
        assertEquals(new PorterDuffColorFilter(activity.getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN),
                other.getCompoundDrawables()[1].getColorFilter());
    }
}
