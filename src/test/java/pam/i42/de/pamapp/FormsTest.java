/*
 * Robolectric tests for the suggestion form and the login screen, each run against a backend that
 * setUp starts and tearDown stops. The suggestion test clicks send three times with more fields
 * filled each time. It checks the validation dialog, then the success toast, then that both the
 * stored values and the visible rows are cleared. The login test moves from a missing password to
 * a wrong one to a right one, and then checks the two support mail buttons. Both tests read the
 * app's "BewusstBesser" preferences to see what the activities stored.
 */
package pam.i42.de.pamapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import backendstub.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pam.i42.de.pamapp.TestSupport.*;

/** Jobs 12 (suggestion) and 17 (login). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FormsTest {

    BackendServer server;
    SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        // The same private preferences file the activities write to, so the asserts can read the
        // values the forms store and clear.
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the most recently shown alert dialog, so each assert sees the result of the latest
     * click on send.
     */
    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The view found by id is cast to EditText, so an id naming any other kind of view throws
     * ClassCastException here.
     */
    static void type(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    @Test
    public void suggestionIsCheckedPostedAndTheFormCleared() throws Exception {
        // The suggestion form needs synced data and the splash step done before it is built.
        syncedDatabase();
        leaveSplash();
        final SuggestionActivity form = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        // Running the main looper lets the ListView lay out its rows, because getChildAt only
        // returns children that already exist.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = form.getListView();
        int error = form.getResources().getColor(R.color.error);

        // First send with every field empty: the dialog joins the missing-fields text and the
        // category text with a newline.
        form.findViewById(R.id.btn_send).performClick();
        String missing = form.getString(R.string.suggestion_missing_fields);
        String noCategory = form.getString(R.string.missing_category_error_msg);
        assertEquals(missing + "\n" + noCategory, dialogMessage());
        // Rows 1 to 3 are the required text rows, and their headers must switch to the error
        // colour; row 0 is not checked.
        for (int i = 1; i <= 3; i++) {
            assertEquals(error, ((TextView) rows.getChildAt(i).findViewById(R.id.item_header)).getCurrentTextColor());
        }

        // Row 3 holds two inputs, zip and city, so it is filled twice.
        type(rows.getChildAt(1), R.id.item_input, "Unverpackt Laden");
        type(rows.getChildAt(2), R.id.item_input, "Wiener Straße 8");
        type(rows.getChildAt(3), R.id.item_zip, "10999");
        type(rows.getChildAt(3), R.id.item_city, "Berlin");
        form.findViewById(R.id.btn_send).performClick();
        // With the text fields filled, only the category message remains, and it appears without
        // the missing-fields line.
        assertEquals(noCategory, dialogMessage());

        // categories sorted by key: position 4 is "Lebensmittel"
        Spinner category = (Spinner) rows.getChildAt(4).findViewById(R.id.item_spinner);
        // Picking spinner position 4 must store the int 4 under "category", which shows the
        // position itself is what gets saved.
        category.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, preferences.getInt("category", -1));
        // The opening-hours row sits in a second list, list2, and is found by its header text
        // rather than by its position alone.
        View hours = form.<ListView>findViewById(R.id.list2).getChildAt(1);
        assertEquals("Öffnungszeiten", ((TextView) hours.findViewById(R.id.item_header)).getText().toString());
        type(hours, R.id.item_input, "Mo-Fr 9-18");
        // as the pick list keeps them: the titles as shown
        preferences.edit().putStringSet("keyword", new HashSet<String>(Arrays.asList("Gemüse", "Bio"))).commit();
        // Clearing old dialogs lets the null check below prove that this click raised no
        // validation dialog.
        ShadowAlertDialog.reset();
        form.findViewById(R.id.btn_send).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Posting runs asynchronously, so the test waits until some toast exists before comparing
        // its text.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(form.getString(R.string.suggestion_success), ShadowToast.getTextOfLatestToast());
        // After a successful post every stored value is reset: the text keys to "", category to 0
        // and the keyword set to empty. The hours value is stored under the entity-escaped key.
        assertEquals("", preferences.getString(form.getString(R.string.item_suggestion_name), null));
        assertEquals("", preferences.getString("&Ouml;ffnungszeiten", null));
        assertEquals(0, preferences.getInt("category", -1));
        assertTrue(preferences.getStringSet("keyword", null).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The ListView is fetched again after idling so the checks see the rows redrawn with
        // cleared inputs.
        rows = form.getListView();
        assertEquals("", ((EditText) rows.getChildAt(1).findViewById(R.id.item_input)).getText().toString());
        assertEquals("", ((EditText) rows.getChildAt(3).findViewById(R.id.item_city)).getText().toString());
    }

    @Test
    public void loginChecksFieldsPostsAndOpensTheListOrMailsSupport() throws Exception {
        // Login starts from firstStart, not from synced data.
        firstStart();
        leaveSplash();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = (EditText) login.findViewById(R.id.list2);
        EditText password = (EditText) login.findViewById(R.id.listFragment);
        View button = login.findViewById(R.id.item_button);

        // A user name alone is enough to trigger the toast checked next, and no request is waited
        // for.
        user.setText("demo");
        button.performClick();
        assertEquals(login.getString(R.string.search_price_to), ShadowToast.getTextOfLatestToast());

        // Resetting the toasts makes the wait below end only on the toast from the wrong password,
        // not on the earlier one.
        ShadowToast.reset();
        password.setText("falsch");
        button.performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(login.getString(R.string.search_price_from), ShadowToast.getTextOfLatestToast());
        // A failed login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        password.setText("demo123");
        button.performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        // Once an activity has started, follow checks that it is ProfileListActivity, and the
        // login flag must then be stored.
        follow(login, ProfileListActivity.class);
        assertTrue(preferences.getBoolean("pref_is_login", false));

        String[] subjects = {"BewusstBesser – Neuer Benutzer", "BewusstBesser – Passwort vergessen"};
        int[] buttons = {R.id.item_text, R.id.item_editText};
        // Each button opens a chooser that wraps an ACTION_SEND mail with its own subject.
        // getNextStartedActivity consumes the intent, so each pass of the loop sees only its own
        // chooser.
        for (int i = 0; i < 2; i++) {
            login.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals(subjects[i], mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }
}
