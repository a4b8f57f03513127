package pam.i42.de.pamapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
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
import java.util.concurrent.Callable;

import backendstub.BackendServer;
import pam.i42.de.pamapp.model.om.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static pam.i42.de.pamapp.TestSupport.*;

/** Jobs 7 (detail), 8 (rating), 9 (report), 10 (gallery) and 19 (metadata). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DetailTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        syncedDatabase();
        leaveSplash();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The detail as the map starts it. */
    static ProfileDetailActivity detail(int memberID) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileDetailActivity.class);
        intent.putExtra("extra_memberID", memberID);
        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    static View row(ListActivity activity, String key) {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView keyView = (TextView) list.getChildAt(i).findViewById(R.id.profileDetail_key);
            if (keyView != null && key.contentEquals(keyView.getText())) {
                return list.getChildAt(i);
            }
        }
        fail("no row " + key);
        return null;
    }

    static String text(ListActivity activity, String key) {
        return ((TextView) row(activity, key).findViewById(R.id.profileDetail_text)).getText().toString();
    }

    static void tap(ListActivity activity, String key) {
        View row = row(activity, key);
        activity.getListView().performItemClick(row, activity.getListView().getPositionForView(row), 0);
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        String all = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return all;
    }

    @Test
    public void detailShowsTheMemberAndItsRowsMailCallBrowseAndRoute() throws Exception {
        ProfileDetailActivity detail = detail(1);
        assertEquals("Biomarkt Kollwitzkiez", ((TextView) detail.findViewById(R.id.profileHeader)).getText().toString());
        assertEquals(4, (int) ((RatingBar) detail.findViewById(R.id.ratingBar)).getRating());
        TextView count = (TextView) detail.findViewById(R.id.sterneKind);
        assertEquals("(2)", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("Lebensmittel|Premium|Bio|Regional|Gemüse|", texts(detail.findViewById(R.id.tag_list_layout)));
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.imagePager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.galleryImage3).getVisibility());
        assertTrue(text(detail, "route").endsWith(" 12\n10405 Berlin"));
        assertEquals("info@biomarkt-kollwitz.example", text(detail, "email"));
        assertEquals("http://biomarkt-kollwitz.example", text(detail, "url"));
        assertEquals("030 1234567", text(detail, "phone"));
        assertTrue(texts(detail.getListView()).contains("Mo-Sa 8-20 Uhr"));

        tap(detail, "email");
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:info@biomarkt-kollwitz.example", mail.getDataString());
        tap(detail, "phone");
        assertNull("asks first", shadowOf(detail).getNextStartedActivity());
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("030 1234567", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:030 1234567", call.getDataString());
        tap(detail, "url");
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://biomarkt-kollwitz.example", web.getDataString());
        // a website stored without a scheme opens as http
        helper().getProfileFieldDao().executeRawQueryWithoutFeedback("UPDATE profileField SET value = 'biomarkt-kollwitz.example' WHERE value = 'http://biomarkt-kollwitz.example'");
        ProfileDetailActivity bare = detail(1);
        tap(bare, "url");
        assertEquals("http://biomarkt-kollwitz.example", shadowOf(bare).getNextStartedActivity().getDataString());
        tap(detail, "route");
        String route = shadowOf(detail).getNextStartedActivity().getDataString();
        assertTrue(route, route.startsWith("http://maps.google.com/maps?daddr=52.5365,13.417&saddr="));

        // not premium: no images, thumbnails, premium or keyword tags; no website
        ProfileDetailActivity plain = detail(3);
        assertEquals(View.GONE, plain.findViewById(R.id.imagePagerView).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.galleryImage1).getVisibility());
        assertEquals("Kosmetik|", texts(plain.findViewById(R.id.tag_list_layout)));
        assertEquals(View.GONE, plain.findViewById(R.id.sterneKind).getVisibility());
        assertFalse(texts(plain.getListView()).contains("Webseite"));
    }

    @Test
    public void ratingIsPostedStoredSyncedAndShownAsAlreadyRated() throws Exception {
        final ProfileDetailActivity detail = detail(1);
        View rating = row(detail, "rating");
        assertEquals(detail.getString(R.string.rating_now), ((TextView) rating.findViewById(R.id.profileDetail_label)).getText().toString());
        rating.findViewById(R.id.profileDetail_button).performClick();
        assertEquals(detail.getString(R.string.rating_false), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((RatingBar) rating.findViewById(R.id.profileDetail_ratingbar)).setRating(2);
        assertEquals(View.VISIBLE, rating.findViewById(R.id.profileDetail_button).getVisibility());
        rating.findViewById(R.id.profileDetail_button).performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals(detail.getString(R.string.rating_success), ShadowToast.getTextOfLatestToast());
        assertEquals("[{\"pref_userid\":1,\"pref_rating\":2}]", RuntimeEnvironment.getApplication()
                .getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE).getString("rating_profile", ""));
        Member member = helper().getMemberDao().findOneBy("id", 1);
        assertEquals(3, (int) member.getRatingCount());
        assertEquals((4.5 * 2 + 2) / 3, member.getRating(), 0.001);

        ProfileDetailActivity again = follow(detail, ProfileDetailActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(3)", ((TextView) again.findViewById(R.id.sterneKind)).getText().toString());
        assertEquals(3, (int) ((RatingBar) again.findViewById(R.id.ratingBar)).getRating());
        rating = row(again, "rating");
        assertEquals(again.getString(R.string.rating_already), ((TextView) rating.findViewById(R.id.profileDetail_label)).getText().toString());
        RatingBar stars = (RatingBar) rating.findViewById(R.id.profileDetail_ratingbar);
        assertEquals(2, (int) stars.getRating());
        assertTrue(stars.isIndicator());
        // another member is still to be rated
        assertEquals(again.getString(R.string.rating_now), ((TextView) row(detail(2), "rating").findViewById(R.id.profileDetail_label)).getText().toString());
    }

    @Test
    public void reportRowOpensTheReportWhichSendsAndReturnsToTheDetail() throws Exception {
        ProfileDetailActivity detail = detail(2);
        row(detail, "report").findViewById(R.id.profileDetail_button_left).performClick();
        final ReportActivity report = follow(detail, ReportActivity.class);
        report.findViewById(R.id.reportSendButton).performClick();
        assertEquals(report.getString(R.string.report_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(report).getNextStartedActivity());

        ((EditText) report.findViewById(R.id.reportText)).setText("Der Laden ist umgezogen.");
        report.findViewById(R.id.reportSendButton).performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return report.isFinishing();
            }
        });
        assertEquals(report.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
        ProfileDetailActivity back = follow(report, ProfileDetailActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Faire Mode Friedrichshain", ((TextView) back.findViewById(R.id.profileHeader)).getText().toString());
    }

    @Test
    public void firstThumbnailOpensTheGalleryWithTheJpgImages() throws Exception {
        ProfileDetailActivity detail = detail(4);
        detail.findViewById(R.id.galleryImage1).performClick();
        GalleryPagerActivity gallery = follow(detail, GalleryPagerActivity.class);
        assertEquals(Arrays.asList("http://backend.example/images/member4-1.jpg", "http://backend.example/images/member4-2.jpg"),
                gallery.getIntent().getStringArrayListExtra("galleryUrls"));
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.galleryViewPager)).getAdapter().getCount());
    }

    @Test
    public void metaDataShowsTheHtmlAndLeadsBackToTheDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MetaDataActivity.class);
        intent.putExtra("extra_memberID", 2);
        intent.putExtra("extra_metadata_text", "<p>Seit 1998</p>");
        MetaDataActivity metaData = Robolectric.buildActivity(MetaDataActivity.class, intent).setup().get();
        WebView web = (WebView) metaData.findViewById(R.id.webviewMetadata);
        assertEquals("<p>Seit 1998</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        metaData.findViewById(R.id.headerBackButton).performClick();
        ProfileDetailActivity detail = follow(metaData, ProfileDetailActivity.class);
        assertEquals("Faire Mode Friedrichshain", ((TextView) detail.findViewById(R.id.profileHeader)).getText().toString());
    }
}
