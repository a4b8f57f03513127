package pam.i42.de.pamapp;

import android.location.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import backendstub.BackendServer;
import pam.i42.de.pamapp.model.dao.MemberDao;
import pam.i42.de.pamapp.model.dao.ProfileFieldDao;
import pam.i42.de.pamapp.model.om.Member;
import pam.i42.de.pamapp.model.om.MemberHasKeywords;
import pam.i42.de.pamapp.model.om.ProfileField;

import static org.junit.Assert.assertEquals;
import static pam.i42.de.pamapp.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        syncedDatabase();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static List<Integer> ids(List<Member> members) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Member member : members) {
            ids.add(member.getId());
        }
        return ids;
    }

    static ArrayList<Integer> some(Integer... ids) {
        return new ArrayList<Integer>(Arrays.asList(ids));
    }

    @Test
    public void memberQueriesHonourRadiusPremiumIdsSortLimitAndName() {
        MemberDao dao = helper().getMemberDao();
        Location alexanderplatz = new Location("");
        alexanderplatz.setLatitude(52.52);
        alexanderplatz.setLongitude(13.405);
        // 1 at 2.0 km, 4 at 2.5, 2 at 3.4, 5 at 4.4, 3 at 5.3, 6 at 13.7; 1 and 4 premium
        assertEquals(Arrays.asList(1, 4, 2), ids(dao.getMemberInRadiusOf(3.5, alexanderplatz, "header", true, some(), false)));
        assertEquals(Arrays.asList(4, 1), ids(dao.getMemberInRadiusOf(5, alexanderplatz, "rating", false, some(), true)));
        assertEquals(Arrays.asList(3, 5), ids(dao.getMemberInRadiusOf(6, alexanderplatz, "header", false, some(3, 5, 6), false)));
        assertEquals(Arrays.asList(1, 4), ids(dao.getSortMemberListWithLimit("header", true, 2, some())));
        assertEquals(Arrays.asList(2, 5, 3), ids(dao.getSortMemberListWithLimit("rating", false, 100, some(2, 3, 5))));
        assertEquals(Arrays.asList(3), ids(dao.searchByInputText("kosmetik")));
        assertEquals(Arrays.asList(2), ids(dao.searchByInputTextAndCategory("mode", 2)));
        assertEquals(Arrays.asList(), ids(dao.searchByInputTextAndCategory("mode", 1)));
    }

    @Test
    public void keywordAndProfileFieldQueries() {
        TreeSet<Integer> members = new TreeSet<Integer>();
        for (MemberHasKeywords link : helper().getMemberHasKeywordsDao().getMemberWhereKeywordIn(new String[] {"1", " 5", "x"})) {
            members.add(link.getMemberID());
        }
        assertEquals(new TreeSet<Integer>(Arrays.asList(1, 3, 4)), members);
        assertEquals(0, helper().getMemberHasKeywordsDao().getMemberWhereKeywordIn(new String[] {"x"}).size());

        ProfileFieldDao dao = helper().getProfileFieldDao();
        List<ProfileField> distinct = dao.getDistinctProfileField();
        assertEquals(8, distinct.size());
        assertEquals("Stra&szlig;e", distinct.get(0).getLabel());
        assertEquals("&Ouml;ffnungszeiten", distinct.get(6).getLabel());
        assertEquals("Reservierung", distinct.get(7).getLabel());

        TreeSet<Integer> fields = new TreeSet<Integer>();
        ArrayList<String> names = new ArrayList<String>(Arrays.asList("zipcode", "city"));
        ArrayList<String> values = new ArrayList<String>(Arrays.asList("108%", "Ber%"));
        for (ProfileField field : dao.getMemberWithProfileParameter(names, values, some(2, 3))) {
            fields.add(field.getId());
        }
        assertEquals(new TreeSet<Integer>(Arrays.asList(24, 33, 34)), fields);
        List<ProfileField> zip = dao.getMemberWithProfileParameter(new ArrayList<String>(Arrays.asList("zipcode")),
                new ArrayList<String>(Arrays.asList("13%")), some());
        assertEquals(1, zip.size());
        assertEquals(6, zip.get(0).getMemberID());
        assertEquals("Berlin", ((ProfileField) helper().findObjectByIdForClassName(14, "ProfileField")).getValue());
    }
}
