package pam.i42.de.pamapp;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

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

    /** The stand-in counts at most its 6 members, so the confirm dialog over 100 is not reached. */
    @Test
    public void syncButtonSyncsWhenMembersChangedAndSaysNoDataWhenNone() throws Exception {
        firstStart();
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // never synced: the stand-in counts 6 changed members, so the button syncs
        settings.findViewById(R.id.button_sync).performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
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
    }
}
