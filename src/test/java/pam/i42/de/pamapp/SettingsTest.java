/*
 * Robolectric tests for the sync button in SettingsActivity, run against a backend that setUp
 * starts and tearDown stops. The first test syncs from a first start, presses again with nothing
 * changed, and presses once more with the backend stopped. It expects members to be saved the
 * first time and a "no data" dialog the other two times. The second test restarts the backend with
 * 107 changed members. It expects a confirmation dialog before anything is saved, and the full
 * sync after the positive button.
 */
package pam.i42.de.pamapp;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import backendstub.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pam.i42.de.pamapp.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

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
    public void syncButtonSyncsWhenMembersChangedAndSaysNoDataWhenNone() throws Exception {
        firstStart();
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // never synced: the stand-in counts 6 changed members, so the button syncs
        settings.findViewById(R.id.button_sync).performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // A lastSync time above zero on the "Member" sync record marks that the sync has
                // finished.
                return helper().getSyncMetaDataDao().findOneBy("display_name", "Member").getLastSync().getTime() > 0;
            }
        });
        assertEquals(6, helper().getMemberDao().countOf());
        // nothing changed since: the button says so
        settings.findViewById(R.id.button_sync).performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && settings.getString(R.string.sync_no_data).equals(shadowOf(dialog).getMessage());
            }
        });
        // the backend cannot be reached: no data, no crash
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        server.stop();
        settings.findViewById(R.id.button_sync).performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != before && settings.getString(R.string.sync_no_data).equals(shadowOf(dialog).getMessage());
            }
        });
    }

    @Test
    public void syncButtonAsksBeforeSyncingMoreThan100Members() throws Exception {
        // the stand-in seeded with 101 more members: 107 changed members
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(BackendServer.SEED_FILE)), "UTF-8"));
        JSONArray members = seed.getJSONArray("members");
        for (int id = 100; id <= 200; id++) {
            // Ids 100 to 200 give 101 copies of the member at index 1, each with an empty fields
            // array. Added to the 6 seeded members, that makes 107.
            members.put(new JSONObject(members.getJSONObject(1).toString()).put("id", id).put("fields", new JSONArray()));
        }
        File seedFile = File.createTempFile("seed", ".json");
        Files.write(seedFile.toPath(), seed.toString().getBytes("UTF-8"));
        server.stop();
        // The backend from setUp is stopped first and replaced, so tearDown stops the new one.
        server = startBackend(seedFile.getPath());

        firstStart();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.button_sync).performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message is formatted with the count "107", and no member is saved until the
        // dialog is confirmed.
        assertEquals(settings.getString(R.string.sync_alert_msg, "107"), shadowOf(dialog).getMessage());
        assertEquals(0, helper().getMemberDao().countOf());
        // The positive button starts the sync, and the wait ends once all 107 members are saved.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return helper().getMemberDao().countOf() == 107;
            }
        });
    }
}
