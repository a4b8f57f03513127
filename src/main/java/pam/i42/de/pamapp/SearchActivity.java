/*
 * Builds the search and filter screen as a list of rows, each named by a key string, and wires its
 * header and bottom navigation. onCreate opens the shared preferences and, for two app flavors,
 * adds a reset button that writes default values, sets search_change and rebuilds the rows.
 * onResume runs after onCreate and again on each return to the screen. It rereads the tab extra
 * and origin, sets up the back button, tints the navigation buttons and then calls setListViewNew,
 * so values saved on a sub-screen appear. The flavor is chosen by comparing a fixed app-name
 * literal with each flavor name, so only the branches tested against BEWUSSTBESSER itself run as
 * written.
 */
package pam.i42.de.pamapp;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pam.i42.de.pamapp.adapter.SearchAdapter;
import pam.i42.de.pamapp.fragment.TabbarFragment;
import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.model.om.Category;
import pam.i42.de.pamapp.model.om.Keyword;

public class SearchActivity extends ListActivity implements TabbarFragment.OnItemSelectedListener {
    /**
     * The activity's own ListView, taken from ListActivity in onCreate; this class uses it only to
     * drop the dividers in the VARTA branch.
     */
    ListView searchView;
    /**
     * Profile tab that opened this screen, from the extra_profiletabbar extra, or -1 when the
     * extra is absent; 1 selects the first tab's keys and any other value selects the second set.
     */
    private int selected_profile_tabbar;
    SharedPreferences sharedPreferences;
    /**
     * One editor shared by both reset handlers; each handler ends with apply, so its writes are
     * saved together.
     */
    SharedPreferences.Editor editor;
    /**
     * Adapter for results
     */
    SearchAdapter mAdapter;
    /**
     * KEYWORD GROUP
     */
    private List<Keyword> keywordList;
    /**
     * CATEGORY GROUP
     */
    private List<Category> categoryList;

    /**
     * Origin of the screen, "map" by default; it picks the back button's target, the highlighted
     * navigation button and whether setListViewNew adds the sort rows. Being a field, a value read
     * in an earlier onResume carries over to later ones.
     */
    String intentFrom="map";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        /**
         * SHARED PREFERENCES
         */
        sharedPreferences = getSharedPreferences("BewusstBesser", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        searchView = getListView();


        // Read here and again in onResume; the reset handlers use whatever value the field holds
        // when they are clicked.
        selected_profile_tabbar = getIntent().getIntExtra("extra_profiletabbar", -1);

        // Flavor test against a fixed literal; only this flavor and VARTA get the reset button in
        // the header.
        if ("BEWUSSTBESSER".equals("BETTBIKE")) {
            Button button = (Button) findViewById(R.id.headerRestButton);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // SHARED PREFERENCES DEFAULT
                    Set<String> hs = new HashSet<String>();
                    // One empty set is stored under both list keys, and together with the empty
                    // strings, zeros and false below this returns every field of this flavor's
                    // form to blank.
                    editor.putStringSet("search_rfw", hs);
                    editor.putStringSet("search_tr", hs);
                    editor.putString("search_zip", "");
                    editor.putString("search_city", "");
                    editor.putInt("search_country", 0);
                    editor.putBoolean("search_sport", false);
                    editor.putInt("search_lodging", 0);
                    editor.putInt("search_price_for", 0);
                    editor.putString("search_price_from", "");
                    editor.putString("search_price_to", "");
                    editor.putInt("search_room_number", 0);
                    // search_change is set to true with the defaults, the same flag
                    // SearchListActivity sets after each selection; setListViewNew then rebuilds
                    // the rows so they show the cleared values.
                    editor.putBoolean("search_change", true);
                    editor.apply();
                    setListViewNew();
                }
            });
        } else if ("BEWUSSTBESSER".equals("VARTA")) {
            // Rows of this flavor are drawn without dividers.
            searchView.setDivider(null);
            Button button = (Button) findViewById(R.id.headerRestButton);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // SHARED PREFERENCES DEFAULT
                    Set<String> hs = new HashSet<String>();
                    // Tab 1 owns the hotel keys and search_list1/2; any other tab value, including
                    // -1, resets the restaurant keys and search_list3/4, matching the keys
                    // setListViewNew shows for each tab.
                    if (selected_profile_tabbar == 1) {
                        editor.putString("search_hotelname", "");
                        editor.putFloat("search_rating", 0f);
                        editor.putBoolean("search_tip", false);
                        editor.putBoolean("search_good", false);
                        editor.putStringSet("search_list1", hs);
                        editor.putStringSet("search_list2", hs);
                    } else {
                        editor.putString("search_restaurantname", "");
                        editor.putFloat("search_rating2", 0f);
                        editor.putBoolean("search_tip2", false);
                        editor.putBoolean("search_good2", false);
                        editor.putStringSet("search_list3", hs);
                        editor.putStringSet("search_list4", hs);
                    }
                    // The region key is shared by both tabs, so it is cleared in either case.
                    editor.putString("search_region", "");
                    editor.putBoolean("search_change", true);
                    editor.apply();
                    setListViewNew();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on each resume; the value only changes if the activity's intent does.
        selected_profile_tabbar = getIntent().getIntExtra("extra_profiletabbar", -1);


        // Origin handling and the back button apply to every flavor except BETTBIKE and VARTA.
        if (!"BEWUSSTBESSER".equals("BETTBIKE") && !"BEWUSSTBESSER".equals("VARTA")) {



            // Compared later with equalsIgnoreCase, so "Map" or "LIST" select the same paths as
            // the lower-case values. Without the extra (a tab) the default stays.
            if (getIntent().hasExtra("open_search_form")) {
                intentFrom=getIntent().getStringExtra("open_search_form");
            }



            Button button = (Button) findViewById(R.id.headerBackButton);
            button.setVisibility(View.VISIBLE);
        // BACK BUTTON
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Example: open_search_form "list" leads back to ProfileListActivity, while no
                    // extra or "Map" in any letter case leads to MapsActivity; any other string
                    // also goes to the profile list. This screen is not finished, so it stays on
                    // the back stack.
                    if(intentFrom.equalsIgnoreCase("map") ){
                        Intent intent = new Intent(SearchActivity.this, MapsActivity.class);
                        startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(SearchActivity.this, ProfileListActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * BUTTONS NAVIGATION
         */
        // NAVI MAP
        Button navi2InactivBtn = (Button) findViewById(R.id.naviMap);
        // Index 1 of getCompoundDrawables is the top drawable; the map and list icons start grey,
        // and one of them may be recolored below as the active button.
        navi2InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);

        // NAVI LIST PROFILES
        Button navi3InactivBtn = (Button) findViewById(R.id.naviList);
        navi3InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);

        // NAVI SEARCH
        Button naviActivBtn = (Button) findViewById(R.id.naviSearch);

        // ONLY ONE NAVIGATION FOR THIS APP
        if ("BEWUSSTBESSER".equals("BETTBIKE") || "BEWUSSTBESSER".equals("VARTA")) {

        }
        else if(intentFrom.equalsIgnoreCase("map") ){
        // The screen highlights the navigation button of the place it was opened from: "map" marks
        // the map button, "list" the list button, and any other origin keeps the search button.
        naviActivBtn = (Button) findViewById(R.id.naviMap);
        }else if(intentFrom.equalsIgnoreCase("list") ){
            naviActivBtn = (Button) findViewById(R.id.naviList);
        }

        if("BEWUSSTBESSER".equals("VARTA")){
            // VARTA instead highlights the list button of the current tab: naviList for tab 1 and
            // naviList2 for any other value.
            if (selected_profile_tabbar == 1) {
                naviActivBtn = (Button) findViewById(R.id.naviList);
            } else {
                naviActivBtn = (Button) findViewById(R.id.naviList2);
            }
        }

        // ACTIV STATE
        naviActivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_IN);
        // ACTIV TEXT
        naviActivBtn.setTextColor(getResources().getColor(R.color.mainColor));
        // NAVI IMPRINT
        Button naviInactivBtn = (Button) findViewById(R.id.naviImprint);
        naviInactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        // Rows are rebuilt on every resume, not only in onCreate, so selections saved by
        // SearchListActivity and changed database rows appear when the user returns.
        setListViewNew();
    }

    /**
     * Replaces the adapter with a fresh SearchAdapter whose rows are appended in call order, so
     * the order of the add calls is the order on screen. The category and keyword tables are
     * reread from the database on every call.
     */
    protected void setListViewNew() {
        // CREATE NEW LISTVIEW
        mAdapter = new SearchAdapter(this);

        if ("BEWUSSTBESSER".equals("BETTBIKE")) {
            mAdapter.addItemSeachList("search_rfw");
            mAdapter.addItemSeachList("search_tr");
            mAdapter.addItemInputText("city");
            mAdapter.addItem("search_country");
            mAdapter.addItem("search_sport");
            mAdapter.addItem("search_button");
        } else if ("BEWUSSTBESSER".equals("EIT")) {
// GET KEYWORD GROUP
            keywordList = DatabaseManager.getInstance().getHelper().getKeywordDao().findAll();
            // Sort rows are shown only when the screen was opened from the list.
            if(intentFrom.equalsIgnoreCase("list") ){
                mAdapter.addHeadlineText("settings_sort");
                mAdapter.addItem("settings_sort");
            }
            mAdapter.addHeadlineText("settings_filter");
            // KEYWORDS
            mAdapter.addText("keyword");
// KEYWORDS
            for (Keyword tmp : keywordList) {
                // One switch per keyword, keyed by its id; for example, id 12 gives "keyword_12".
                mAdapter.addSwitch("keyword_" + String.valueOf(tmp.getId()));
            }
        } else if ("BEWUSSTBESSER".equals("BEWUSSTBESSER")) {
// GET CATEGORY GROUP
            categoryList = DatabaseManager.getInstance().getHelper().getCategoryDao().findAll();
// GET KEYWORD GROUP
            keywordList = DatabaseManager.getInstance().getHelper().getKeywordDao().findAll();
            // In this flavor the rows are the sort headline and item (list origin only), the
            // filter headline, the category label with one switch per category, then the keyword
            // label with one switch per keyword.
            if(intentFrom.equalsIgnoreCase("list") ){
                mAdapter.addHeadlineText("settings_sort");
                mAdapter.addItem("settings_sort");
            }
            mAdapter.addHeadlineText("settings_filter");
            // CATEGORIES
            mAdapter.addText("category");
// CATEGORIES
            for (Category tmp : categoryList) {
                // For example, category id 3 gives "category_3"; an empty category table leaves
                // just the label.
                mAdapter.addSwitch("category_" + String.valueOf(tmp.getId()));
            }
// KEYWORDS
            mAdapter.addText("keyword");
            for (Keyword tmp : keywordList) {
                mAdapter.addSwitch("keyword_" + String.valueOf(tmp.getId()));
            }
        } else if ("BEWUSSTBESSER".equals("HALALO")) {
// GET CATEGORY GROUP
            categoryList = DatabaseManager.getInstance().getHelper().getCategoryDao().findAll();
// GET KEYWORD GROUP
            keywordList = DatabaseManager.getInstance().getHelper().getKeywordDao().findAll();
            if(intentFrom.equalsIgnoreCase("list") ){
                mAdapter.addHeadlineText("settings_sort");
                mAdapter.addItem("settings_sort");
            }
            mAdapter.addHeadlineText("settings_filter");
            // CATEGORIES
            mAdapter.addText("category");
// CATEGORIES
            for (Category tmp : categoryList) {
                mAdapter.addSwitch("category_" + String.valueOf(tmp.getId()));
            }
// KEYWORDS
            mAdapter.addText("keyword");
            for (Keyword tmp : keywordList) {
                // Only keywords whose title equals this exact text get a switch; the comparison is
                // case-sensitive.
                if(tmp.getTitle().equals("kein Alkoholverkauf"))
                    mAdapter.addSwitch("keyword_" + String.valueOf(tmp.getId()));
            }
        } else if ("BEWUSSTBESSER".equals("BKK")) {
            // GET CATEGORY GROUP
            categoryList = DatabaseManager.getInstance().getHelper().getCategoryDao().findAll();
            if(intentFrom.equalsIgnoreCase("list") ){
                mAdapter.addHeadlineText("settings_sort");
                mAdapter.addItem("settings_sort");
            }
            mAdapter.addHeadlineText("settings_filter");
            // CATEGORIES
            mAdapter.addText("category");
// CATEGORIES
            for (Category tmp : categoryList) {
                mAdapter.addSwitch("category_" + String.valueOf(tmp.getId()));
            }
        } else if ("BEWUSSTBESSER".equals("VARTA")) {
            // Tab 1 builds the hotel form and any other tab the restaurant form, using the same
            // keys the VARTA reset handler clears.
            if (selected_profile_tabbar == 1) {
                mAdapter.addItemInputText("search_hotelname");
            } else {
                mAdapter.addItemInputText("search_restaurantname");
            }
            mAdapter.addItemInputText("search_region");
            if (selected_profile_tabbar == 1) {
                mAdapter.addItem("search_rating");
            } else {
                mAdapter.addItem("search_rating2");
            }
            // Unlike the other addText calls, this one passes resolved resource text rather than a
            // key.
            mAdapter.addText(getResources().getString(R.string.search_tippsheadline));
            if (selected_profile_tabbar == 1) {
                mAdapter.addItem("search_tip");
                mAdapter.addItem("search_good");
                mAdapter.addItemSeachList("search_list1");
                mAdapter.addItemSeachList("search_list2");
            } else {
                mAdapter.addItem("search_tip2");
                mAdapter.addItem("search_good2");
                mAdapter.addItemSeachList("search_list3");
                mAdapter.addItemSeachList("search_list4");
            }
            mAdapter.addItem("search_button");
        }
        // The new adapter replaces the previous one, so rows from the earlier build are dropped.
        setListAdapter(mAdapter);
    }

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
        // Opens the profile list on tab 1, passing the tab number as extra_profiletabbar, the same
        // extra this class reads; VARTA also adds FLAG_ACTIVITY_CLEAR_TASK to the intent.
        Intent intent = new Intent(this, ProfileListActivity.class);
        if ("BEWUSSTBESSER".equals("VARTA")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("extra_profiletabbar", 1);
        startActivity(intent);
    }

    @Override
    public void onList2ItemSelected() {
        // Same as onListItemSelected, but for tab 2.
        Intent intent = new Intent(this, ProfileListActivity.class);
        if ("BEWUSSTBESSER".equals("VARTA")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("extra_profiletabbar", 2);
        startActivity(intent);
    }

    /**
     * Does nothing, because the search item leads to this screen itself.
     */
    @Override
    public void onSearchItemSelected() {

    }

    @Override
    public void onSuggestionItemSelected() {
        Intent intent = new Intent(this, SuggestionActivity.class);
        startActivity(intent);
    }
}
