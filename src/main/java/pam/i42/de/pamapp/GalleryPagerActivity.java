/*
 * Shows a member's gallery as swipeable pages and returns to that member's detail on back. It
 * reads the member id, the tab code and the image URL list from the starting intent, gives the
 * list to a GalleryImageAdapter on the ViewPager and binds the circle indicator to that pager.
 * memberID and selected_profile_tabbar are kept for two uses: rebuilding the detail when back is
 * pressed, and choosing in onResume which tab bar button is tinted. The tab bar fragment calls the
 * On...ItemSelected methods, and each of them starts the matching activity.
 */
package pam.i42.de.pamapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import pam.i42.de.pamapp.adapter.GalleryImageAdapter;
import pam.i42.de.pamapp.fragment.TabbarFragment;
import pam.i42.de.pamapp.indicator.CirclePageIndicator;
import pam.i42.de.pamapp.util.Global;

/**
 * Shows a member's gallery images ("galleryUrls") page by page, opened from the first thumbnail
 * of ProfileDetailActivity. Back returns to that member's detail.
 */
public class GalleryPagerActivity extends Activity implements TabbarFragment.OnItemSelectedListener {

    /**
     * Defaults to 0 when the intent has no such extra; it is only handed back to the detail
     * screen.
     */
    private int memberID;
    private int selected_profile_tabbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        Intent mIntent = getIntent();
        memberID = mIntent.getIntExtra("extra_memberID", 0);
        // -1 map, 1 and 2 the list tabs, as in ProfileDetailActivity
        selected_profile_tabbar = mIntent.getIntExtra("extra_profiletabbar", -1);

        ArrayList<String> galleryUrls = mIntent.getStringArrayListExtra("galleryUrls");
        // A missing list becomes an empty one, so getCount returns 0 and the pager shows no page
        // instead of failing on null.
        if (galleryUrls == null) {
            galleryUrls = new ArrayList<String>();
        }

        Button backBtn = (Button) findViewById(R.id.headerBackButton);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh detail is started with the same two extras, then this activity finishes
                // so that back from the detail does not land in the gallery again.
                Intent intent = new Intent(GalleryPagerActivity.this, ProfileDetailActivity.class);
                intent.putExtra("extra_memberID", memberID);
                intent.putExtra("extra_profiletabbar", selected_profile_tabbar);
                startActivity(intent);
                finish();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.galleryViewPager);
        viewPager.setAdapter(new GalleryImageAdapter(this, galleryUrls));

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.galleryIndicator);
        indicator.setViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // the tab the detail tints
        int activId;
        // Mapping: 1 gives naviList; -1, which is also the value when the extra was missing, gives
        // naviMap; any other value, 2 included, gives naviList2.
        if (selected_profile_tabbar == 1) {
            activId = R.id.naviList;
        } else if (selected_profile_tabbar == -1) {
            activId = R.id.naviMap;
        } else {
            activId = R.id.naviList2;
        }

        // All seven tab buttons are walked. Index 1 of getCompoundDrawables is the drawable above
        // the text, tinted with SRC_IN so the icon takes the colour in its own shape. The active
        // button also gets main-colour text; the others only have their icon greyed, and their
        // text colour is left unchanged.
        int[] naviIds = {R.id.naviImprint, R.id.naviList, R.id.naviList2, R.id.naviMap, R.id.naviNews, R.id.naviSearch, R.id.naviSuggestion};
        for (int naviId : naviIds) {
            Button naviBtn = (Button) findViewById(naviId);
            if (naviId == activId) {
                naviBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_IN);
                naviBtn.setTextColor(getResources().getColor(R.color.mainColor));
            } else {
                naviBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /*
     * Tabbar Fragment Calls !
     */
    @Override
    public void onImprintItemSelected() {
        Intent intent = new Intent(this, ImprintActivity.class);
        startActivity(intent);
    }

    @Override
    public void onMapItemSelected() {
        Intent intent = new Intent(this, MapsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onNewsItemSelected() {
        Intent intent = new Intent(this, NewsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onListItemSelected() {
        Intent intent = new Intent(this, ProfileListActivity.class);
        // The constant string comparison is false, so FLAG_ACTIVITY_CLEAR_TASK is added only when
        // Global.HAVE_TWO_TABBAR is set. The extra 1 tells the list which of its two tabs it
        // serves.
        if ("BEWUSSTBESSER".equals("VARTA") || Global.HAVE_TWO_TABBAR) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("extra_profiletabbar", 1);
        startActivity(intent);
    }

    @Override
    public void onList2ItemSelected() {
        Intent intent = new Intent(this, ProfileListActivity.class);
        if ("BEWUSSTBESSER".equals("VARTA") || Global.HAVE_TWO_TABBAR) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // Same as onListItemSelected, except that the extra 2 selects the second list tab.
        intent.putExtra("extra_profiletabbar", 2);
        startActivity(intent);
    }

    @Override
    public void onSearchItemSelected() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSuggestionItemSelected() {
        Intent intent = new Intent(this, SuggestionActivity.class);
        startActivity(intent);
    }
}
