/*
 * Runs the app's SynchronizerTask against a local backend server seeded from its seed file, then
 * checks the database through the DAOs. Each test begins with a first start, plants local rows or
 * posts changes to the server, and calls sync, which executes the task and polls the main looper
 * until it is FINISHED. The server answers with the non-deleted rows whose timestamp is at or
 * after the requested time, and lists deleted members separately.
 */
package pam.i42.de.pamapp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import backendstub.BackendServer;
import pam.i42.de.pamapp.model.base.om.SyncMetaData;
import pam.i42.de.pamapp.model.om.Member;
import pam.i42.de.pamapp.model.om.MemberHasKeywords;
import pam.i42.de.pamapp.model.om.ProfileField;
import pam.i42.de.pamapp.util.HTTPHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static pam.i42.de.pamapp.TestSupport.*;

/** The Synchronizer's rules, run through the app's SynchronizerTask against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * A fresh server per test, so ratings and news posted in one test never reach another; its
     * state lives only in memory.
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
    public void firstSyncLandsAllEntitiesMapsCategoriesAndDeletesMembersDeletedOnTheBackend() throws Exception {
        SplashScreen splash = firstStart();
        // a member sync row never stamped with a date syncs from 0
        SyncMetaData memberSync = helper().getSyncMetaDataDao().findOneBy("display_name", "Member");
        memberSync.setLastSync(null);
        memberSync.save();
        // member 7 is deleted on the backend: a local copy with a field and a keyword link must go
        Member seven = new Member();
        // The server lists members deleted at or after the requested time, so with a since of 0
        // every deleted member is listed.
        seven.setId(7);
        seven.setHeader("Alter Laden Pankow");
        helper().getMemberDao().save(seven);
        ProfileField field = new ProfileField();
        field.setMemberID(7);
        field.setKey("city");
        helper().getProfileFieldDao().save(field);
        MemberHasKeywords link = new MemberHasKeywords();
        link.setMemberID(7);
        link.setKeywordID(1);
        helper().getMemberHasKeywordsDao().save(link);

        sync(splash);

        assertEquals(6, helper().getMemberDao().countOf());
        assertNull(helper().getMemberDao().findById(7));
        assertEquals(0, helper().getProfileFieldDao().countBy("memberID", 7));
        assertEquals(0, helper().getMemberHasKeywordsDao().countBy("memberID", 7));
        // categories 101..108 land as 1..8 (no new rows), and so does a member's category
        assertEquals(8, helper().getCategoryDao().countOf());
        assertEquals("mobilitaet", helper().getCategoryDao().findById(7).getKey());
        assertEquals(7, (int) helper().getMemberDao().findById(5).getCategory());
        assertEquals(1, (int) helper().getMemberDao().findById(1).getCategory());
        // the subheader is the "city" field, not the backend's subheader
        assertEquals("Berlin", helper().getMemberDao().findById(1).getSubheader());
        // profile fields with their member, keyword links
        assertEquals(34, helper().getProfileFieldDao().countOf());
        ProfileField city = helper().getProfileFieldDao().findById(14);
        assertEquals(1, city.getMemberID());
        assertEquals("Berlin", city.getValue());
        assertEquals("Stadt", city.getLabel());
        assertEquals(4, (int) city.getSort());
        assertEquals(set(1, 2, 4), keywordsOf(1));
        assertEquals(set(), keywordsOf(5));
        // pages, news and keywords
        assertEquals(2, helper().getPageDao().countOf());
        assertEquals("Datenschutz", helper().getPageDao().findById(2).getTitle());
        assertEquals(2, helper().getNewsDao().countOf());
        assertEquals("Wochenmarkt am Samstag", helper().getNewsDao().findById(2).getTitle());
        assertEquals(5, helper().getKeywordDao().countOf());
        assertEquals("Gem&uuml;se", helper().getKeywordDao().findById(4).getTitle());
    }

    @Test
    public void laterSyncBringsOnlyWhatChangedSinceTheLastOneAndUpdatesIt() throws Exception {
        SplashScreen splash = firstStart();
        sync(splash);
        // a local change to a member unchanged on the backend: a sync asking since 0 would undo it
        Member two = helper().getMemberDao().findById(2);
        two.setHeader("lokal");
        helper().getMemberDao().save(two);
        // a stale keyword link of member 1: the re-sent member 1 replaces its links
        MemberHasKeywords stale = new MemberHasKeywords();
        stale.setMemberID(1);
        stale.setKeywordID(5);
        helper().getMemberHasKeywordsDao().save(stale);

        // A rating folds the value into member 1's average and count and stamps it now in seconds,
        // so the next sync sends member 1 again; the news post adds an item with the highest id
        // plus one.
        assertEquals("success", post("rating", "{\"rating\":1,\"userId\":1}"));
        assertEquals("success", post("news", "{\"title\":\"Neu\",\"content\":\"Text\"}"));
        sync(splash);

        Member one = helper().getMemberDao().findById(1);
        // A count of 3 after one rating means 2 before, and (r * 2 + 1) / 3 = 10/3 needs an
        // earlier average r of 4.5.
        assertEquals(3, (int) one.getRatingCount());
        assertEquals(10.0 / 3, one.getRating(), 0.001);
        // Keyword 5 is gone because member 1's links were replaced when it arrived again; member
        // 2, not sent again, keeps its local header.
        assertEquals(set(1, 2, 4), keywordsOf(1));
        assertEquals(34, helper().getProfileFieldDao().countOf());
        assertEquals(6, helper().getMemberDao().countOf());
        assertEquals("lokal", helper().getMemberDao().findById(2).getHeader());
        assertEquals(3, helper().getNewsDao().countOf());
        // The posted item got id 3, one past the two news items of the first sync.
        assertEquals("Neu", helper().getNewsDao().findById(3).getTitle());
    }

    /**
     * Sends the JSON URL-encoded in a form field named after the endpoint, the field the server
     * parses; the answer is plain text, success or an error message.
     */
    private static String post(String what, String json) throws Exception {
        // The double slash gives an empty path segment, which the server drops when splitting the
        // path; it routes on the path only.
        return HTTPHelper.postStringFromURL("http://backend.example//api/" + what + "/create",
                what + "=" + URLEncoder.encode(json, "UTF-8"));
    }

    /**
     * Collects a member's keyword ids as a set, so order is ignored and no links give an empty
     * set.
     */
    private static Set<Integer> keywordsOf(int memberId) {
        Set<Integer> ids = new HashSet<Integer>();
        for (MemberHasKeywords link : helper().getMemberHasKeywordsDao().findBy("memberID", memberId)) {
            ids.add(link.getKeywordID());
        }
        return ids;
    }

    private static Set<Integer> set(Integer... ids) {
        // set() with no arguments gives the empty set.
        return new HashSet<Integer>(Arrays.asList(ids));
    }
}
