/*
 * Shows a searchable list of member profiles from the local database, and opens a member's detail
 * screen when a row is tapped. When the search_change flag is set, onResume rebuilds the parallel
 * searchParameter and searchParameterValue lists from ticked category and keyword flags in shared
 * preferences, then hands copies of them to a LoadProfileTask. That task narrows a list of member
 * ids in the background and loads premium members near the stored position, followed by a main
 * list ordered by name, rating or distance. getProfileIndex turns these members into row maps, and
 * loadView installs the rows as a new adapter on the UI thread. Typing in the search view adds a
 * settings_filter entry to the same shared lists and starts another task, or, when
 * Global.HAVE_TWO_TABBAR is set, searches synchronously by category. Running tasks are tracked in
 * loadTasks so that onDestroy can cancel them and close their progress dialogs.
 */
package pam.i42.de.pamapp;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

import pam.i42.de.pamapp.adapter.ProfileListAdapter;
import pam.i42.de.pamapp.fragment.TabbarFragment;
import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.model.dao.MemberDao;
import pam.i42.de.pamapp.model.om.Category;
import pam.i42.de.pamapp.model.om.Keyword;
import pam.i42.de.pamapp.model.om.Member;
import pam.i42.de.pamapp.model.om.MemberHasKeywords;
import pam.i42.de.pamapp.model.om.ProfileField;
import pam.i42.de.pamapp.util.Global;

/**
 * Activity for the profile list from the database
 */
public class ProfileListActivity extends ListActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, TabbarFragment.OnItemSelectedListener {

    /**
     * Keys of the per-row maps built by createItem. getProfileIndex fills all nine keys for each
     * member and uses an empty string where it found no value.
     */
    public static final String ITEM_TITLE = "title";
    public static final String ITEM_DISTANZ = "distanz";
    public static final String ITEM_STREET = "street";
    public static final String ITEM_CITY = "city";
    public static final String ITEM_CATEGORY = "category";
    public static final String ITEM_CATEGORY2 = "category2";
    public static final String ITEM_EXTRA = "extra";
    public static final String ITEM_KEYWORDS = "keywords";
    public static final String ITEM_ID = "id";

    //VARTA
    private int selected_profile_tabbar;

    /**
     * Reference point for the distance column and for distance ordering. It is created in onCreate
     * and never reassigned, so it is non-null afterwards. It stays at latitude and longitude 0
     * when no position is stored.
     */
    private Location currentLocation;
    /**
     * Main result list of the latest load. doInBackground assigns it from the task's worker
     * thread.
     */
    private List<Member> profileList = null;
    /**
     * Result of the synchronous text search in displayResults. Only the synchronous branches
     * assign it, and the end of displayResults shows it whenever it is non-null.
     */
    private List<Member> profileSearchList;
    /**
     * Scratch holder for the profile fields of the member currently being converted in
     * getProfileIndex; it is overwritten for each member.
     */
    private List<ProfileField> profileFieldValues;
    /**
     * Snapshot of all keywords, and on the next line all categories, taken once in onCreate.
     * onResume checks a keyword_<id> or category_<id> flag for each entry, so rows added to the
     * database later are not seen until the activity is created again.
     */
    private List<Keyword> keywordList;
    private List<Category> categoryList;
    /**
     * Radius passed to getMemberInRadiusOf when fetching the premium members that head the list.
     */
    double premiumRadius = 5.0;
    /**
     * Start radius of the distance-ordered load in doInBackground.
     */
    double maxRadius = 100.0;
    /**
     * Row limit for name and rating ordering. It is also the id count above which the
     * distance-ordered load searches by radius instead of loading the given ids directly.
     */
    private int maxlistSize = 100;
    /**
     * Tasks between onPreExecute and onPostExecute, kept so that onDestroy can reach those still
     * running.
     */
    private ArrayList<LoadProfileTask> loadTasks = new ArrayList<LoadProfileTask>();
    /**
     * Parallel lists: the value at index i of searchParameterValue belongs to the name at index i
     * of searchParameter. Names may repeat; two ticked categories, for example, give two category
     * entries. Add and remove entries in both lists together, or the indexes drift apart.
     */
    ArrayList<String> searchParameter = new ArrayList<>();
    ArrayList<String> searchParameterValue = new ArrayList<>();
    /**
     * The ListActivity's own list, fetched again each time an adapter is installed.
     */
    private ListView myListView;
    private SearchView searchView;
    /**
     * Same BewusstBesser preference file as in onCreate. The single editor serves every write in
     * this class, and each write is followed by apply.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private Button settingBtn;
    private Button naviActivBtn;
    int sortStringID;

    /**
     * Reads the stored position, arms search_change so the first onResume runs a load, wires the
     * search view, and caches all keywords and categories.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_list);

        // The position is stored as floats, so it carries about seven significant digits. Missing
        // keys read as 0.
        SharedPreferences pref = getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE);
        double currentLon = pref.getFloat("lon", 0);
        double currentLat = pref.getFloat("lat", 0);
        currentLocation = new Location("currentLatLon");
        // Both coordinates must be non-zero. A stored latitude of 0 with any longitude leaves the
        // location at its default of 0,0.
        if(currentLat != 0.0 && currentLon != 0.0){
            currentLocation.setLatitude(currentLat);
            currentLocation.setLongitude(currentLon);
        }

        //Activate in SharedPreferences for Calling new SearchTask in onResume()
        sharedPreferences = getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the onResume that follows onCreate already reads true.
        editor.putBoolean("search_change", true);
        editor.apply();

        //VARTA
        selected_profile_tabbar = getIntent().getIntExtra("extra_profiletabbar", -1);
        //VARTA
        if ("BEWUSSTBESSER".equals("VARTA")) {
            premiumRadius = 100.0;

            //Hide Settings-Button for VARTA
            Button setBtn = (Button) findViewById(R.id.settingBtn);
            setBtn.setVisibility(View.GONE);
        }
        //EIT
        if ("BEWUSSTBESSER".equals("EIT")) {
            Button setBtn = (Button) findViewById(R.id.settingBtn);
            setBtn.getBackground().setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_IN);

            //Show Settings-Button for All, Hide for Community
            if (selected_profile_tabbar == 1) {
                setBtn.setVisibility(View.VISIBLE);
            } else {
                setBtn.setVisibility(View.GONE);
            }
        }

        searchView = (SearchView) findViewById(R.id.search);

        //VARTA
        if ("BEWUSSTBESSER".equals("BETTBIKE") || "BEWUSSTBESSER".equals("VARTA")) {
            RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.profileList_header);
            headerLayout.setBackgroundColor(getResources().getColor(R.color.secColor));
            searchView.setVisibility(View.GONE);
            final Button searchButton = (Button) findViewById(R.id.pamSearchButton);
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(ProfileListActivity.this, SearchActivity.class);
                    intent.putExtra("extra_profiletabbar", selected_profile_tabbar);
                    startActivity(intent);
                }
            });
        }
        // The activity itself handles query submission, text changes and closing.
        // setIconifiedByDefault(true) shows the view collapsed to its icon until it is tapped.
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(true);
        searchView.setOnCloseListener(ProfileListActivity.this);

        // Both DAO calls run on the UI thread while the activity is being created.
        keywordList = DatabaseManager.getInstance().getHelper().getKeywordDao().findAll();
        categoryList = DatabaseManager.getInstance().getHelper().getCategoryDao().findAll();
    }

    /**
     * Colours the bottom navigation for the current tab and wires the settings button. When
     * search_change is set, it also rebuilds the parameter lists from preference flags and starts
     * a LoadProfileTask with copies of them.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //VARTA
        selected_profile_tabbar = getIntent().getIntExtra("extra_profiletabbar", -1);

        //Menu
        if (selected_profile_tabbar != 2) {
            // Tab 2 highlights naviList2; any other value, including the -1 default, highlights
            // naviList. Index 1 of getCompoundDrawables is the top drawable (the order is left,
            // top, right, bottom). Each navigation button therefore needs a top drawable, or
            // setColorFilter is called on null.
            naviActivBtn = (Button)findViewById(R.id.naviList);
            Button navi2InactivBtn = (Button)findViewById(R.id.naviList2);
            //ColorFilter for Button
            naviActivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_IN);
            //Change Text Color for Button
            naviActivBtn.setTextColor(getResources().getColor(R.color.mainColor));
            navi2InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        } else {
            // On tab 2 the second list button is the active one and the first list button is
            // greyed.
            naviActivBtn = (Button)findViewById(R.id.naviList2);
            Button naviInactivBtn = (Button)findViewById(R.id.naviList);
            //ColorFilter for Button
            naviActivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_IN);
            //Change Text Color for Button
            naviActivBtn.setTextColor(getResources().getColor(R.color.mainColor));
            naviInactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        }
        // The imprint and map buttons are greyed on every resume, since this screen is one of the
        // list tabs.
        Button naviInactivBtn = (Button)findViewById(R.id.naviImprint);
        naviInactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        Button navi2InactivBtn = (Button)findViewById(R.id.naviMap);
        navi2InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        // The first comparison is between two equal literals, so the condition holds. The news
        // button is then looked up and greyed, which means the layout must contain naviNews.
        if ("BEWUSSTBESSER".equals("BEWUSSTBESSER") || "BEWUSSTBESSER".equals("HALALO") || "BEWUSSTBESSER".equals("VARTA") || Global.HAVE_NEWS) {
            Button navi4InactivBtn = (Button)findViewById(R.id.naviNews);
            navi4InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        }

        // The listener is set again on each resume, and each call replaces the one set before.
        settingBtn = (Button) findViewById(R.id.settingBtn);
        if ("BEWUSSTBESSER".equals("BETTBIKE") || "BEWUSSTBESSER".equals("VARTA")) {
            settingBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(ProfileListActivity.this, settingBtn);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater().inflate(R.menu.pref_sort, popup.getMenu());

                    sortStringID = sharedPreferences.getInt("sort_string_id", -1);
                    switch (sortStringID) {
                        case R.string.distanz:
                            MenuItem item1 = popup.getMenu().getItem(0);
                            item1.setChecked(true);
                            break;
                        case R.string.name:
                            MenuItem item2 = popup.getMenu().getItem(1);
                            item2.setChecked(true);
                            break;
                        case R.string.rating:
                            MenuItem item3 = popup.getMenu().getItem(2);
                            item3.setChecked(true);
                            break;
                        default:
                            MenuItem item = popup.getMenu().getItem(0);
                            item.setChecked(true);
                            break;
                    }

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            //Creating the instance of LoadProfileTask
                            LoadProfileTask loadTask = new LoadProfileTask(ProfileListActivity.this);
                            item.setChecked(true);

                            switch (item.getItemId()) {
                                case R.id.distanz:
                                    loadTask.execute("", false, new ArrayList<String>(searchParameter), new ArrayList<String>(searchParameterValue));
                                    editor.putInt("sort_string_id", R.string.distanz);
                                    editor.apply();
                                    return true;
                                case R.id.name:
                                    loadTask.execute("header", true, new ArrayList<String>(searchParameter), new ArrayList<String>(searchParameterValue));
                                    editor.putInt("sort_string_id", R.string.name);
                                    editor.apply();
                                    return true;
                                case R.id.rating:
                                    loadTask.execute("rating", false, new ArrayList<String>(searchParameter), new ArrayList<String>(searchParameterValue));
                                    editor.putInt("sort_string_id", R.string.rating);
                                    editor.apply();
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    //showing popup menu
                    popup.show();
                }
            });
        } else {
            //Setting Button onClick Listener
            settingBtn.setOnClickListener(new View.OnClickListener() {
                // Opens the search form, passing open_search_form with the value list.
                public void onClick(View v) {
                    Intent intent = new Intent(ProfileListActivity.this, SearchActivity.class);
                    intent.putExtra("open_search_form", "list");
                    startActivity(intent);
                }
            });
        }

        //For Calling new SearchTask from SharedPreferences
        if (sharedPreferences.getBoolean("search_change", false)) {
            // The flag is cleared before the rebuild. Returning from another screen therefore
            // reloads only when something has set it to true again in this preference file.
            editor.putBoolean("search_change", false);
            editor.apply();
            // A fresh task is made for each rebuild, because an AsyncTask instance can be executed
            // only once.
            LoadProfileTask loadTask = new LoadProfileTask(ProfileListActivity.this);

            //Remove old SearchParameter and add to SearchParameterValue
            searchParameter.clear();
            // Clearing both lists together keeps their indexes aligned. It also drops any
            // settings_filter entry left over from the search view.
            searchParameterValue.clear();

            if ("BEWUSSTBESSER".equals("BETTBIKE")) {
                //ColorFilter for Button
                Button naviSearchBtn = (Button)findViewById(R.id.naviSearch);
                naviSearchBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);

                String sort = "";
                Boolean asc = false;
                Integer sort_id = sharedPreferences.getInt("sort_string_id", -1);
                switch (sort_id) {
                    case R.string.name:
                        sort = "header";
                        asc = true;
                        break;
                    case R.string.rating:
                        sort = "rating";
                        asc = false;
                        break;
                }

                Set<String> emptyList = new HashSet<String>();
                //RFW
                Set<String> list1 = emptyList;
                list1 = sharedPreferences.getStringSet("search_rfw", list1);
                if (! list1.isEmpty()) {
                    String ids = "";
                    int j = 1;
                    for (String itemValueString : list1) {
                        String itemIDString = String.valueOf(
                                DatabaseManager.getInstance().getHelper().getKeywordDao().findOneLikeBy(
                                        "value", StringEscapeUtils.escapeHtml4(itemValueString)
                                ).getId());
                        ids = ids + itemIDString;
                        if (list1.size() > j) {
                            ids = ids + ",";
                        }
                        j++;
                    }
                    searchParameter.add("search_rfw");
                    searchParameterValue.add(ids);
                }

                //PLZ
                String search_zip = sharedPreferences.getString("search_zip", "");
                if (!search_zip.equals("")) {
                    searchParameter.add("zipcode");
                    searchParameterValue.add(search_zip+"%");
                }

                //Ort
                String search_city = sharedPreferences.getString("search_city", "");
                if (! search_city.equals("")) {
                    searchParameter.add("city");
                    searchParameterValue.add(StringEscapeUtils.escapeHtml4(search_city)+"%");
                }

                //Sport
                Boolean search_sport = sharedPreferences.getBoolean("search_sport", false);
                if (search_sport) {
                    searchParameter.add("sport");
                    searchParameterValue.add("1");
                }

                //Country
                Integer search_country = sharedPreferences.getInt("search_country", 0);
                if (search_country >= 0) {
                    int id = getResources().getIdentifier("search_country", "array", getPackageName());
                    String[] array_country = getResources().getStringArray(id);
                    searchParameter.add("country");
                    searchParameterValue.add(StringEscapeUtils.escapeHtml4(array_country[search_country]));
                }

                //Lodging Type
                Integer search_lodging = sharedPreferences.getInt("search_lodging", -1);
                if (search_lodging > 0) {
                    int id = getResources().getIdentifier("search_lodging_short", "array", getPackageName());
                    String[] array_lodging = getResources().getStringArray(id);
                    searchParameter.add("lodging");
                    searchParameterValue.add(array_lodging[search_lodging]);
                }

                //No. of Rooms
                Integer search_room_number = sharedPreferences.getInt("search_room_number", 0);
                if (search_room_number > 0) {
                    searchParameter.add("room");
                    searchParameterValue.add(String.valueOf(search_room_number));
                }

                //Terrain
                Set<String> list2 = emptyList;
                list2 = sharedPreferences.getStringSet("search_tr", list2);
                if (! list2.isEmpty()) {
                    String ids = "";
                    int j = 1;
                    for (String itemValueString : list2) {
                        String itemIDString = String.valueOf(
                                DatabaseManager.getInstance().getHelper().getMemberItemDao().findOneLikeBy(
                                        "value", StringEscapeUtils.escapeHtml4(itemValueString)
                                ).getId());
                        ids = ids + itemIDString;
                        if (list2.size() > j) {
                            ids = ids + ",";
                        }
                        j++;
                    }
                    searchParameter.add("search_tr");
                    searchParameterValue.add(ids);
                }

                //Price
                String price_for_type = "";
                Integer price_for = sharedPreferences.getInt("search_price_for", -1);
                int idPrice = getResources().getIdentifier("search_price_for_short", "array", getPackageName());
                String[] array_price = getResources().getStringArray(idPrice);
                price_for_type = array_price[0];
                if (price_for >= 0) {
                    price_for_type = array_price[price_for];
                }
                String search_price_from = sharedPreferences.getString("search_price_from", "");
                if (! search_price_from.equals("")) {
                    String search_from = getString(R.string.price_from, price_for_type);
                    searchParameter.add(search_from);
                    searchParameterValue.add(search_price_from);
                }
                String search_price_to = sharedPreferences.getString("search_price_to", "");
                if (! search_price_to.equals("")) {
                    String search_to = getString(R.string.price_to, price_for_type);
                    searchParameter.add(search_to);
                    searchParameterValue.add(search_price_to);
                }

                if (!searchParameter.isEmpty()) {
                    loadTask.execute(sort, asc, new ArrayList<String>(searchParameter), new ArrayList<String>(searchParameterValue));
                }

            } else {

                // Controls whether the keyword_<id> flags are read further down.
                Boolean getKeywords = true;
                if ("BEWUSSTBESSER".equals("VARTA")) {
                    //VARTA load category
                    searchParameter.add("category");
                    searchParameterValue.add(String.valueOf(selected_profile_tabbar));

                    if (selected_profile_tabbar == 1) {
                        //Hotelname from Form
                        String search_hotelname = sharedPreferences.getString("search_hotelname", "");
                        if (!search_hotelname.equals("")) {
                            searchParameter.add("search_hotelname");
                            searchParameterValue.add(search_hotelname);
                        }

                        //Rating from Form
                        Float search_rating = sharedPreferences.getFloat("search_rating", 0);
                        if (search_rating > 0) {
                            int search_rating_int = Math.round(search_rating); //rounding float value
                            searchParameter.add("search_rating");
                            searchParameterValue.add(String.valueOf(search_rating_int));
                        }

                        //Tip from Form
                        Boolean search_tip = sharedPreferences.getBoolean("search_tip", false);
                        if (search_tip) {
                            searchParameter.add("search_tip");
                            searchParameterValue.add("1");
                        }

                        //Good selection from Form
                        Boolean goodSelection = sharedPreferences.getBoolean("search_good", false);
                        if (goodSelection) {
                            searchParameter.add("search_good");
                            searchParameterValue.add("1");
                        }

                        //search_list1 from Form
                        Set<String> list1 = new HashSet<String>();
                        list1 = sharedPreferences.getStringSet("search_list1", list1);
                        if (!list1.isEmpty()) {
                            for (String itemValueString : list1) {
                                searchParameter.add("keyword");
                                searchParameterValue.add(itemValueString);
                            }
                        }

                        //search_list2 from Form
                        Set<String> list2 = new HashSet<String>();
                        list2 = sharedPreferences.getStringSet("search_list2", list2);
                        if (!list2.isEmpty()) {
                            for (String itemValueString : list2) {
                                searchParameter.add("keyword");
                                searchParameterValue.add(itemValueString);
                            }
                        }

                    } else {

                        //Restaurantname from Form
                        String search_restaurantname = sharedPreferences.getString("search_restaurantname", "");
                        if (!search_restaurantname.equals("")) {
                            searchParameter.add("search_restaurantname");
                            searchParameterValue.add(search_restaurantname);
                        }

                        //Rating from Form
                        Float search_rating2 = sharedPreferences.getFloat("search_rating2", 0);
                        if (search_rating2 > 0) {
                            int search_rating_int2 = Math.round(search_rating2); //rounding float value
                            searchParameter.add("search_rating2");
                            searchParameterValue.add(String.valueOf(search_rating_int2));
                        }

                        //Tip from Form
                        Boolean search_tip2 = sharedPreferences.getBoolean("search_tip2", false);
                        if (search_tip2) {
                            searchParameter.add("search_tip2");
                            searchParameterValue.add("1");
                        }

                        //Good selection from Form
                        Boolean goodSelection2 = sharedPreferences.getBoolean("search_good2", false);
                        if (goodSelection2) {
                            searchParameter.add("search_good2");
                            searchParameterValue.add("1");
                        }

                        //search_list3 from Form
                        Set<String> list3 = new HashSet<String>();
                        list3 = sharedPreferences.getStringSet("search_list3", list3);
                        if (!list3.isEmpty()) {
                            for (String itemValueString : list3) {
                                searchParameter.add("keyword");
                                searchParameterValue.add(itemValueString);
                            }
                        }

                        //search_list4 from Form
                        Set<String> list4 = new HashSet<String>();
                        list4 = sharedPreferences.getStringSet("search_list4", list4);
                        if (!list4.isEmpty()) {
                            for (String itemValueString : list4) {
                                searchParameter.add("keyword");
                                searchParameterValue.add(itemValueString);
                            }
                        }

                    }

                    //Region from Form
                    String search_region = sharedPreferences.getString("search_region", "");
                    if (!search_region.equals("")) {
                        if(search_region.contains(" ")) {
                            String[] rg = search_region.split(" ");
                            for (String regionValue : rg)
                            {
                                searchParameter.add("search_region");
                                searchParameterValue.add(regionValue);
                            }
                        } else {
                            searchParameter.add("search_region");
                            searchParameterValue.add(search_region);
                        }
                    }

                } else if ("BEWUSSTBESSER".equals("EIT")) {
                    Category category;
                    if (selected_profile_tabbar == 1) {
                        category = DatabaseManager.getInstance().getHelper().getCategoryDao().findOneBy("key", "member");
                        if (category != null) {
                            //Category ALL
                            searchParameter.add("category");
                            searchParameterValue.add(String.valueOf(category.getId()));
                        }
                    } else {
                        getKeywords = false;
                        category = DatabaseManager.getInstance().getHelper().getCategoryDao().findOneBy("key", "calls");
                        if (category != null) {
                            //Category Community
                            searchParameter.add("category");
                            searchParameterValue.add(String.valueOf(category.getId()));
                        }
                    }
                } else {

                    // Each category whose category_<id> flag is true adds a (category, id) pair,
                    // in categoryList order. For example, ticked ids 3 and 12 give two pairs, and
                    // doInBackground unites the members of both.
                    for (Category category : categoryList) {

                        String key = "category_" + String.valueOf(category.getId());

                        Boolean value = sharedPreferences.getBoolean(key, false);

                        if (value) {
                            searchParameter.add("category");
                            searchParameterValue.add(String.valueOf(category.getId()));
                        }

                    }

                }

                // Negating a comparison of two different literals gives true, so the keyword flags
                // are read here.
                if (!"BEWUSSTBESSER".equals("VARTA")) {
                    if (getKeywords) {
                        // Each true keyword_<id> flag adds a (keyword, id) pair. doInBackground
                        // then keeps only members that carry every one of these keywords.
                        for (Keyword keyword : keywordList) {

                            String key = "keyword_" + String.valueOf(keyword.getId());

                            Boolean value = sharedPreferences.getBoolean(key, false);

                            if (value) {
                                searchParameter.add("keyword");
                                searchParameterValue.add(String.valueOf(keyword.getId()));
                            }

                        }
                    }
                }

                //Settings from SharedPreferences
                Integer settings_sort = sharedPreferences.getInt("settings_sort",-1);
                // settings_sort holds an index into the settings_sort string array, or -1 when
                // unset. The entry text is compared with the rating and name strings. Rating gives
                // sort rating with asc false, name gives header with asc true, and anything else
                // leaves sort empty, which doInBackground treats as distance order. A stored index
                // past the end of the array would throw.
                int idSort = getResources().getIdentifier("settings_sort", "array", getPackageName());
                String[] array_sort = getResources().getStringArray(idSort);
                String rating = getResources().getString(R.string.rating);
                String sort = "";
                Boolean asc = false;
                String name = getResources().getString(R.string.name);
                if (settings_sort >= 0) {
                    if (array_sort[settings_sort].equals(rating)) {
                        sort = "rating";
                        asc = false;
                    } else if (array_sort[settings_sort].equals(name)) {
                        sort = "header";
                        asc = true;
                    }
                }

                // With no ticked category or keyword no task runs, and the list keeps whatever it
                // showed before.
                if (!searchParameter.isEmpty()) {
                    loadTask.execute(sort, asc, new ArrayList<String>(searchParameter), new ArrayList<String>(searchParameterValue));
                }
            }
        }

    }

    /**
     * Method for creating a sorted list of members
     * @param locations (The List of Members)
     * @param myLatitude (double)
     * @param myLongitude (double)
     */
    public static List<Member> sortLocations(List<Member> locations,
                                             final double myLatitude, final double myLongitude) {

        // The distance in metres from the given point comes from result[0] of
        // Location.distanceBetween; the other two slots receive bearings that are not used.
        // Distances are recomputed on every comparison. Each member needs a non-null latitude and
        // longitude, since floatValue is called on them.
        Comparator comp = new Comparator<Member>() {
            @Override
            public int compare(Member o, Member o2) {
                float[] result1 = new float[3];
                Location.distanceBetween(myLatitude, myLongitude, o.getLatitude().floatValue(), o.getLongitude().floatValue(), result1);
                Float distance1 = result1[0];
                float[] result2 = new float[3];
                Location.distanceBetween(myLatitude, myLongitude, o2.getLatitude().floatValue(), o2.getLongitude().floatValue(), result2);
                Float distance2 = result2[0];
                // Float.compareTo gives ascending order, nearest first. Members 2 km and 0.5 km
                // away end up in the order 0.5 km, 2 km.
                return distance1.compareTo(distance2);
            }
        };

        // Sorts in place: the list passed in is reordered and the same object is returned, so the
        // caller's list must be modifiable.
        Collections.sort(locations, comp);
        return locations;
    }

    /**
     * Packs one row into a new map under the nine ITEM_ keys. Values are stored as given; a
     * HashMap accepts null values too.
     */
    public Map<String,String> createItem(String title, String distanz, String street, String city, String category, String category2, String extra, String keywords, String id) {
        Map<String,String> item = new HashMap<String,String>();
        item.put(ITEM_TITLE, title);
        item.put(ITEM_DISTANZ, distanz);
        item.put(ITEM_STREET, street);
        item.put(ITEM_CITY, city);
        item.put(ITEM_CATEGORY, category);
        item.put(ITEM_CATEGORY2, category2);
        item.put(ITEM_EXTRA, extra);
        item.put(ITEM_KEYWORDS, keywords);
        item.put(ITEM_ID, id);
        return item;
    }

    /**
     * Turns each member into a row map, keeping list order. Each row holds address parts from
     * profile fields, the category title, the premium flag, keyword ids, the distance to
     * currentLocation, and the header or subheader as title. It runs on the task's worker thread
     * when called from doInBackground and on the UI thread when called from loadListView. It
     * queries the category table once per member.
     */
    private List<Map<String,String>> getProfileIndex(List<Member> memberList) {

        List<Map<String, String>> profileIndex = new LinkedList<Map<String, String>>();
        for (Member profileValue : memberList) {

            String street = "";
            String streetNr = "";
            String zip = "";
            String city = "";
            String category = "";
            String category2 = "";
            String extra = "";
            String keywords = "";

            // Writes the shared field profileFieldValues. A field key that appears twice keeps its
            // last value.
            profileFieldValues = profileValue.getProfileFields();
            for (ProfileField profileFieldValue : profileFieldValues) {

                // A switch on a String compares with equals, so getKey must not return null.
                switch (profileFieldValue.getKey()) {
                    case "street":
                        street = profileFieldValue.getValue();
                        break;
                    case "city":
                        city = profileFieldValue.getValue();
                        break;
                    case "streetnumber":
                        streetNr = profileFieldValue.getValue();
                        break;
                    case "zipcode":
                        zip = profileFieldValue.getValue();
                        break;
                    default:
                        break;
                }

                if ("BEWUSSTBESSER".equals("BETTBIKE")) {

                    if (profileFieldValue.getKey().equals("lodging")) {
                        category = profileFieldValue.getValue();
                        if (! category.equals("") && ! category.equals("0") && ! category.equals("X")) {
                            int id = getResources().getIdentifier(category, "string", getPackageName());
                            category = getResources().getString(id);
                        } else {
                            category = "";
                        }
                    }
                    if (profileFieldValue.getKey().equals("gastronomy")) {
                        category2 = profileFieldValue.getValue();
                    }
                    if (profileFieldValue.getKey().equals("sport")) {
                        extra = profileFieldValue.getValue();
                    }

                }

                if ("BEWUSSTBESSER".equals("VARTA")) {
                    if (profileFieldValue.getKey().equals("tip")) {
                        keywords = "search_tip";
                    } else if (profileFieldValue.getKey().equals("goodFit")) {
                        keywords = "search_good";
                    }
                }

            }

            //Set Premium
            if ("BEWUSSTBESSER".equals("VARTA")) {
                extra = String.valueOf(profileValue.getPremium());
            }

            //Category from DB
            if ("BEWUSSTBESSER".equals("BEWUSSTBESSER")
                    || "BEWUSSTBESSER".equals("BKK")
                    || "BEWUSSTBESSER".equals("HALALO")) {
                //Set Premium
                extra = String.valueOf(profileValue.getPremium());
                //Set Category
                int category_id = profileValue.getCategory();
                // Looks the category title up by the member's category id. A member whose id finds
                // no row keeps an empty category.
                Category memberCategory = DatabaseManager.getInstance().getHelper().getCategoryDao().findById(category_id);
                if (memberCategory != null) {
                    category = memberCategory.getTitle();
                }
                //Set Keywords
                List<MemberHasKeywords> memberHasKeywordsList = profileValue.getMemberHasKeywords();
                if (memberHasKeywordsList.size() > 0) {
                    // Joins the member's keyword ids with commas. j counts the entries still to
                    // write, so no comma follows the last one; ids 3, 7 and 9 give "3,7,9". A
                    // member without keywords keeps an empty string.
                    int j = memberHasKeywordsList.size();
                    for (MemberHasKeywords memberKeywords: memberHasKeywordsList) {
                        keywords = keywords + String.valueOf(memberKeywords.getKeywordID());
                        j--;
                        if(j > 0) {
                            keywords = keywords + ",";
                        }
                    }
                }
            }

            //Set Distance
            String distanz = "";
            // currentLocation is created in onCreate and never cleared, so a distance is computed
            // for every member, measured from 0,0 when no position was stored.
            if (currentLocation != null) {
                Location profilLocation = new Location("");

                // The coordinates go through floatValue before becoming doubles, matching the
                // float precision of the stored current position.
                double latProfile = profileValue.getLatitude().floatValue();
                double lonProfile = profileValue.getLongitude().floatValue();

                profilLocation.setLatitude(latProfile);
                profilLocation.setLongitude(lonProfile);

                // distanceTo yields metres, and dividing by 1000 gives kilometres; 1234.5 m
                // becomes 1.2345.
                float distanceMeter = (profilLocation.distanceTo(currentLocation)) / 1000; // in KM
                DecimalFormat df = new DecimalFormat("0.00");
                // DecimalFormat uses the default locale, where the decimal separator may be a
                // comma. The pattern has no grouping, so the replace touches only that separator.
                // For example, 1.2345 formats as "1.23", giving "1.23 km".
                distanz = df.format(distanceMeter).replace(",", ".");
                distanz = distanz + " " + "km";
            }
            if ("BEWUSSTBESSER".equals("EIT") && selected_profile_tabbar == 2) {
                distanz = "";
            }

            String header = profileValue.getHeader();
            // An empty header falls back to the subheader. The header itself must not be null,
            // since equals is called on it.
            if (header.equals("")) {
                header = profileValue.getSubheader();
            }

            // Street and number, and zip and city, are each joined with one space. A member
            // without these fields therefore gets a single space in both address columns.
            profileIndex.add(
                    createItem(
                            header,
                            distanz,
                            street + " " + streetNr,
                            zip + " " + city,
                            category,
                            category2,
                            extra,
                            keywords,
                            String.valueOf(profileValue.getId())
                    )
            );

        }

        return profileIndex;
    }

    /**
     * Method for creating the ListView
     * @param memberList
     */
    private void loadListView(List<Member> memberList) {

        // Builds the rows on the calling thread, which is the UI thread here, unlike loadView,
        // which receives rows already built by the task.
        List<Map<String, String>> profileIndex = getProfileIndex(memberList);

        ProfileListAdapter adapter = new ProfileListAdapter(this, profileIndex);
        // setListAdapter replaces any earlier adapter, so each call shows only this result.
        setListAdapter(adapter);

        // Get ListView object from xml
        myListView = getListView();
        // add initial text filter
        myListView.setTextFilterEnabled(true);

        //ListView listener
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.list_complex_id);
                // The member id is read back from the row's list_complex_id text. The text must be
                // a whole number, or parseInt throws a NumberFormatException.
                String s = String.valueOf(tv.getText());
                Log.e("BewusstBesser", "memberID: " + s);
                Intent intent = new Intent(ProfileListActivity.this, ProfileDetailActivity.class);
                // Forwards the current tab value in extra_profiletabbar together with the member
                // id.
                intent.putExtra("extra_memberID", Integer.parseInt(s));
                //VARTA
                intent.putExtra("extra_profiletabbar", selected_profile_tabbar);
                startActivity(intent);
            }
        });
    }

    /**
     * Create view from asynchron Task
     * @param profileIndex
     */
    private void loadView(List<Map<String, String>> profileIndex) {

        // Same wiring as loadListView, but it takes rows already built by LoadProfileTask and is
        // called from onPostExecute on the UI thread.
        ProfileListAdapter adapter = new ProfileListAdapter(this, profileIndex);
        setListAdapter(adapter);

        // Get ListView object from xml
        myListView = getListView();
        // add initial text filter
        myListView.setTextFilterEnabled(true);

        //ListView listener
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.list_complex_id);
                String s = String.valueOf(tv.getText());
                Log.e("BewusstBesser", "memberID: " + s);
                Intent intent = new Intent(ProfileListActivity.this, ProfileDetailActivity.class);
                intent.putExtra("extra_memberID", Integer.parseInt(s));
                //VARTA
                intent.putExtra("extra_profiletabbar", selected_profile_tabbar);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads still running are cancelled and their dialogs closed with the screen.
        for (LoadProfileTask loadTask : loadTasks) {
            // cancel(false) lets a running doInBackground finish without interrupting it. Its
            // result then does not reach onPostExecute, so loadView is not called on the destroyed
            // screen.
            loadTask.cancel(false);
            // onPreExecute sets mDialog before it adds the task to loadTasks, so every task in the
            // list has a dialog.
            loadTask.mDialog.dismiss();
        }
    }

    /**
     ** searchview
     **/
    @Override
    public boolean onClose() {
        // Returning false lets the search view run its own default close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        //clear search filter
        query = "%"+query+"%";
        // The % signs turn the text into a contains pattern for LIKE matching; for example, bio
        // becomes %bio%.
        displayResults(query);
        // Takes focus away from the search field. Returning true tells the view that the submit
        // was handled.
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change calls displayResults once, so typing three letters runs three searches.
        // Clearing the field sends % alone, which matches any value.
        if(!newText.isEmpty()){
            newText = "%"+newText+"%";
            displayResults(newText);
        } else{
            newText = "%";
            displayResults(newText);
        }
        // Returning false lets the search view continue its own handling of the change.
        return false;
    }

    private void displayResults(String query) {

        Boolean search_form_parameter = false;
        // Escaped with escapeHtml4 like the other text criteria; for example "Café" becomes
        // "Caf&eacute;".
        query = StringEscapeUtils.escapeHtml4(query);

        // Global.HAVE_TWO_TABBAR selects a synchronous search restricted to one category: key
        // calls by default, or key member on tab 1. Without a matching category row, the search
        // ignores categories.
        if (Global.HAVE_TWO_TABBAR) {
            Category category = DatabaseManager.getInstance().getHelper().getCategoryDao().findOneBy("key", "calls");
            if (selected_profile_tabbar == 1) {
                category = DatabaseManager.getInstance().getHelper().getCategoryDao().findOneBy("key", "member");
            }
            if (category != null) {
                //Category ALL
                MemberDao memberDao = DatabaseManager.getInstance().getHelper().getMemberDao();
                if (query == null) {
                    query = "@@@@";
                }
                // Results land in profileSearchList and are shown at the end of this method.
                profileSearchList = memberDao.searchByInputTextAndCategory(query, category.getId());

            } else {
                //No filter by category for normal datatypes
                MemberDao memberDao = DatabaseManager.getInstance().getHelper().getMemberDao();
                if (query == null) {
                    query = "@@@@";
                }
                profileSearchList = memberDao.searchByInputText(query);
            }
        } else {

            if ("BEWUSSTBESSER".equals("BEWUSSTBESSER")) {
                // At most one settings_filter pair is kept. An earlier pair is removed at the same
                // index from both lists before the new query is appended, so typing b and then bi
                // leaves only %bi%. The pair stays in the shared lists until the next rebuild in
                // onResume clears them.
                if (searchParameter.contains("settings_filter")) {
                    int pos = searchParameter.indexOf("settings_filter");
                    searchParameter.remove(pos);
                    searchParameterValue.remove(pos);
                }
                searchParameter.add("settings_filter");
                searchParameterValue.add(query);

                String sort = "";
                Boolean asc = false;
                // Same mapping as in onResume: the settings_sort entry picks rating descending or
                // header ascending, and anything else leaves the empty sort key, meaning distance
                // order.
                Integer sort_id = sharedPreferences.getInt("settings_sort", -1);
                int idSort = getResources().getIdentifier("settings_sort", "array", getPackageName());
                String[] array_sort = getResources().getStringArray(idSort);
                String rating = getResources().getString(R.string.rating);
                String name = getResources().getString(R.string.name);
                if (sort_id >= 0) {
                    if (array_sort[sort_id].equals(rating)) {
                        sort = "rating";
                        asc = false;
                    } else if (array_sort[sort_id].equals(name)) {
                        sort = "header";
                        asc = true;
                    }
                }

                //Creating the instance of LoadProfileTask
                LoadProfileTask loadTask = new LoadProfileTask(ProfileListActivity.this);
                // Copies are passed so that a later keystroke changing the shared lists does not
                // affect this task. When several tasks overlap, the one that finishes last sets
                // the list.
                loadTask.execute(sort, asc, new ArrayList<String>(searchParameter), new ArrayList<String>(searchParameterValue));

            } else {
                //No filter by category for normal datatypes
                MemberDao memberDao = DatabaseManager.getInstance().getHelper().getMemberDao();
                if (query == null) {
                    query = "@@@@";
                }
                profileSearchList = memberDao.searchByInputText(query);
            }
        }

        // Only the synchronous branches assign profileSearchList. The task branch leaves it as it
        // was, and the task shows its own result through loadView.
        if (profileSearchList != null) {
            loadListView(profileSearchList);
            //get focus on searchView
            searchView.requestFocus();
        }
    }

    /**
     *Class for loading the profile list asynchronously
     */
    private class LoadProfileTask extends AsyncTask<Object, String , List<Map<String, String>>> {

        /**
         * Progress dialog created in onPreExecute and dismissed in onPostExecute or by onDestroy.
         */
        private ProgressDialog mDialog;
        /**
         * The activity, used for the dialog and for the toast.
         */
        Context mContext;

        public LoadProfileTask(Context context){
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread during execute, before doInBackground starts. It shows an
            // indeterminate dialog and registers the task in loadTasks.
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage("Loading...");
            mDialog.setIndeterminate(true);
            mDialog.show();
            loadTasks.add(this);
        }

        /**
         * Expects four arguments: the sort key, the ascending flag, and the name and value lists
         * as ArrayLists. The sort key is "", header or rating, and the casts fail on other types.
         * The method narrows a list of member ids through the filters, then loads and orders the
         * members and returns their row maps.
         */
        @Override
        protected List<Map<String, String>> doInBackground(Object... params) {

            String sort = (String) params[0];
            boolean asc = (boolean) params[1];
            ArrayList<String> searchParameterList = (ArrayList<String>) params[2];
            ArrayList<String> searchValueList = (ArrayList<String>) params[3];

            // Set when a filter shows that nothing can match; the load is then skipped and an
            // empty row list is returned. memberIDList collects the ids that survive the filters.
            // The settings filter and the radius branch below treat an empty memberIDList as no
            // restriction.
            Boolean stopTask = false;
            //Created memberList for subsequent filters
            ArrayList<Integer> memberIDList = new ArrayList<Integer>();

            if ("BEWUSSTBESSER".equals("BETTBIKE")) {

                //Load memberIDs from profile_field
                if (searchParameterList.size() > 0) {

                    //Filter search_rfw keywords from Form
                    if (searchParameterList.contains("search_rfw")) {
                        int pos_RFW = searchParameterList.indexOf("search_rfw");
                        String searchIDString = searchValueList.get(pos_RFW);
                        String [] values_RFW = searchIDString.split(",");
                        List<MemberHasKeywords> memberHasKeywords = DatabaseManager.getInstance().getHelper().getMemberHasKeywordsDao().getMemberWhereKeywordIn(values_RFW);
                        for (MemberHasKeywords memberIds: memberHasKeywords) {
                            memberIDList.add(memberIds.getMemberID());
                        }
                    }

                    List<ProfileField> profileFieldList = DatabaseManager.getInstance().getHelper().getProfileFieldDao().getMemberWithProfileParameter(searchParameterList, searchValueList, memberIDList);

                    if (profileFieldList.isEmpty()) {
                        stopTask = true;
                        publishProgress();
                    } else {
                        memberIDList.clear();
                        for (ProfileField profileFieldMemberID: profileFieldList) {
                            memberIDList.add(profileFieldMemberID.getMemberID());
                        }
                    }
                }

            } else {

                // Walks the parallel lists with index i, reading the value that belongs to each
                // name. Names other than category and keyword are passed over in this loop.
                int i = 0;
                ArrayList<Integer> memberIDListCategory = new ArrayList<Integer>();
                ArrayList<Integer> memberIDListKeyword = new ArrayList<Integer>();
                ArrayList<Integer> keywordListTmp = new ArrayList<Integer>();
                boolean firstKeyword = true;
                for (String searchParameter : searchParameterList) {

                    if (searchParameter.equals("category")) {

                        String searchValue = searchValueList.get(i);
                        //Get MemberId by Category
                        List<Member> memberList = DatabaseManager.getInstance().getHelper().getMemberDao().findBy("category", searchValue);
                        for (Member memberIds: memberList) {
                            memberIDListCategory.add(memberIds.getId());
                        }

                    } else if (searchParameter.equals("keyword")) {

                        String searchValue = searchValueList.get(i);
                        // Keyword values must be numeric ids, as onResume builds them from Keyword
                        // ids.
                        int searchValueInt = Integer.parseInt(searchValue);
                        //Get MemberIDList byKeyword
                        List<MemberHasKeywords> memberHasKeywordsList = DatabaseManager.getInstance().getHelper().getMemberHasKeywordsDao().findBy("keywordID", searchValueInt);
                        // The first keyword seeds the list. Each later keyword keeps only the ids
                        // present in both, so the result holds members that carry every listed
                        // keyword. For example, keyword 3 matching [1, 2, 5] and keyword 7
                        // matching [2, 5, 8] give [2, 5].
                        if (firstKeyword) {
                            firstKeyword = false;
                            for (MemberHasKeywords memberIds : memberHasKeywordsList) {
                                memberIDListKeyword.add(memberIds.getMemberID());
                            }
                        } else {
                            for (MemberHasKeywords memberIds: memberHasKeywordsList) {
                                if (memberIDListKeyword.contains(memberIds.getMemberID())) {
                                    keywordListTmp.add(memberIds.getMemberID());
                                }
                            }
                            memberIDListKeyword.clear();
                            // The filtered list replaces the old one, and a new scratch list is
                            // made so the next keyword starts empty.
                            memberIDListKeyword = keywordListTmp;
                            keywordListTmp = new ArrayList<Integer>();
                        }
                    }

                    // i must advance for every name, matched or not, to stay aligned with
                    // searchValueList.
                    i = i + 1;
                }

                // With category matches and keyword matches the result is the intersection. With no
                // keyword matches the category list is used as it is. Ticked categories without
                // members stop the task; with no category ticked the keyword matches are the list,
                // and with none of those memberIDList stays empty.
                if (memberIDListCategory.size() > 0) {
                    if (memberIDListKeyword.size() > 0) {
                        //Get memberIDs from Category and Keywords
                        for (Integer catMemberId : memberIDListCategory) {
                            if (memberIDListKeyword.contains(catMemberId)) {
                                // The intersection keeps the order of the category list.
                                memberIDList.add(catMemberId);
                            }
                        }
                    } else {
                        memberIDList = memberIDListCategory;
                    }
                } else if (searchParameterList.contains("category")) {
                    stopTask = true;
                } else {
                    memberIDList = memberIDListKeyword;
                }
            }

            if ("BEWUSSTBESSER".equals("VARTA")) {
                ArrayList<Integer> memberIDNewList = new ArrayList<Integer>();

                String search_name = "";
                if (searchParameterList.contains("search_hotelname")) {
                    search_name = "search_hotelname";
                } else if (searchParameterList.contains("search_restaurantname")) {
                    search_name = "search_restaurantname";
                }
                if (!search_name.equals("")) {
                    int pos = searchParameterList.indexOf(search_name);
                    String searchValue = searchValueList.get(pos);
                    List<Member> searchMemberList = DatabaseManager.getInstance().getHelper().getMemberDao().findLikeBy("header", searchValue);
                    for (Member searchMember : searchMemberList) {
                        if (memberIDList.contains(searchMember.getId())) {
                            memberIDNewList.add(searchMember.getId());
                        }
                    }
                    memberIDList.clear();
                    memberIDList = memberIDNewList;
                }

                //Check Orte
                if (searchParameterList.contains("search_region") && memberIDList.size() > 0) {
                    //profile_field select where
                    List<ProfileField> profileFieldList = DatabaseManager.getInstance().getHelper().getProfileFieldDao().getMemberWithProfileParameter(searchParameterList, searchValueList, memberIDList);
                    ArrayList<Integer> memberIDNewList2 = new ArrayList<Integer>();
                    if (profileFieldList.size() > 0) {
                        for (ProfileField profileFieldMemberID: profileFieldList) {
                            if (memberIDList.indexOf(profileFieldMemberID.getMemberID()) != -1) {
                                memberIDNewList2.add(profileFieldMemberID.getMemberID());
                            }
                        }
                        memberIDList.clear();
                        memberIDList = memberIDNewList2;
                    } else {
                        memberIDList.clear();
                        stopTask = true;
                    }
                }

                String rating_name = "";
                if (searchParameterList.contains("search_rating")) {
                    rating_name = "search_rating";
                } else if (searchParameterList.contains("search_rating2")) {
                    rating_name = "search_rating2";
                }
                if (!rating_name.equals("") && memberIDList.size() > 0) {
                    int posRating = searchParameterList.indexOf(rating_name);
                    String searchValueRating = searchValueList.get(posRating);
                    int ratingInt = Integer.parseInt(searchValueRating);
                    ArrayList<Integer> memberIDNewList3 = new ArrayList<Integer>();
                    List<Member> searchMemberList2 = DatabaseManager.getInstance().getHelper().getMemberDao().getMemberListGreaterThan("rating", ratingInt, memberIDList);
                    for (Member searchMember : searchMemberList2) {
                        if (memberIDList.contains(searchMember.getId())) {
                            memberIDNewList3.add(searchMember.getId());
                        }
                    }
                    memberIDList.clear();
                    memberIDList = memberIDNewList3;
                }

                String tip_name = "";
                if (searchParameterList.contains("search_tip")) {
                    tip_name = "search_tip";
                } else if (searchParameterList.contains("search_tip2")) {
                    tip_name = "search_tip2";
                }
                if (!tip_name.equals("") && memberIDList.size() > 0) {
                    List<ProfileField> profileFieldList = DatabaseManager.getInstance().getHelper().getProfileFieldDao().getMemberWithProfileParameter(searchParameterList, searchValueList, memberIDList);
                    ArrayList<Integer> memberIDNewList4 = new ArrayList<Integer>();
                    if (profileFieldList.size() > 0) {
                        for (ProfileField profileFieldMemberID: profileFieldList) {
                            memberIDNewList4.add(profileFieldMemberID.getMemberID());
                        }
                        memberIDList.clear();
                        memberIDList = memberIDNewList4;
                    } else {
                        memberIDList.clear();
                        stopTask = true;
                    }
                }

                String good_name = "";
                if (searchParameterList.contains("search_good")) {
                    good_name = "search_good";
                } else if (searchParameterList.contains("search_good2")) {
                    good_name = "search_good2";
                }
                if (!good_name.equals("") && memberIDList.size() > 0) {
                    List<ProfileField> profileFieldList = DatabaseManager.getInstance().getHelper().getProfileFieldDao().getMemberWithProfileParameter(searchParameterList, searchValueList, memberIDList);
                    ArrayList<Integer> memberIDNewList5 = new ArrayList<Integer>();
                    if (profileFieldList.size() > 0) {
                        for (ProfileField profileFieldMemberID: profileFieldList) {
                            memberIDNewList5.add(profileFieldMemberID.getMemberID());
                        }
                        memberIDList.clear();
                        memberIDList = memberIDNewList5;
                    } else {
                        memberIDList.clear();
                        stopTask = true;
                    }
                }

            }

            // The literals are equal, so this block runs. It applies the search-view text from
            // settings_filter and keeps members whose header or city contains it.
            if ("BEWUSSTBESSER".equals("BEWUSSTBESSER")) {

                ArrayList<Integer> memberIDNewList = new ArrayList<Integer>();
                if (searchParameterList.contains("settings_filter")) {
                    int pos = searchParameterList.indexOf("settings_filter");
                    String searchValue = searchValueList.get(pos);
                    // Header matches come from the DAO using the %-wrapped pattern. Every city
                    // profile field is then scanned in Java.
                    List<Member> searchMemberList = DatabaseManager.getInstance().getHelper().getMemberDao().findLikeBy("header", searchValue);
                    List<ProfileField> profileFieldCityList = DatabaseManager.getInstance().getHelper().getProfileFieldDao().findLikeBy("key", "city");

                    ArrayList<Integer> memberIDListTemp = new ArrayList<Integer>();
                    for (ProfileField profileField : profileFieldCityList) {
                        //Add members whose city matches the filter
                        if (profileField.getValue().toLowerCase().contains(searchValue.replace("%", "").toLowerCase())) {
                            // The % signs are stripped and both sides are lower-cased, so the city
                            // test is a case-insensitive contains on the term, which keeps its
                            // HTML escaping from displayResults. With the bare % from an empty
                            // search the term is empty, and every member with a city field is
                            // added.
                            Member member = DatabaseManager.getInstance().getHelper().getMemberDao().findById(profileField.getMemberID());
                            searchMemberList.add(member);
                        }
                    }

                    //Keep only members already in memberIDList; an empty one restricts nothing
                    for (Member searchMember : searchMemberList) {
                        if (memberIDList.isEmpty() || memberIDList.contains(searchMember.getId())) {
                            memberIDNewList.add(searchMember.getId());
                        }
                    }
                    memberIDList.clear();
                    memberIDList = memberIDNewList;
                    // When no member passes, the task stops and the list becomes empty.
                    if (memberIDNewList.size() == 0) {
                        stopTask = true;
                    }
                }
            }

            List<Map<String, String>> profileIndex = new LinkedList<Map<String, String>>();
            List<Member> premiumMemberList = null;

            if (stopTask == false) {

                // The first comparison holds for these equal literals, so premium members within
                // premiumRadius are fetched. They keep the DAO's order for rating and are
                // otherwise re-sorted nearest first.
                if ("BEWUSSTBESSER".equals("BEWUSSTBESSER") || "BEWUSSTBESSER".equals("VARTA")) {

                    //Premium members
                    if (sort.equals("rating")) {
                        premiumMemberList = DatabaseManager.getInstance().getHelper().getMemberDao()
                                .getMemberInRadiusOf(premiumRadius, currentLocation, sort, asc, memberIDList, true);
                    } else {
                        premiumMemberList = DatabaseManager.getInstance().getHelper().getMemberDao()
                                .getMemberInRadiusOf(premiumRadius, currentLocation, sort, asc, memberIDList, true);
                        // sortLocations reorders this list in place and reads the coordinates of
                        // currentLocation set in onCreate.
                        premiumMemberList = ProfileListActivity.sortLocations(premiumMemberList, currentLocation.getLatitude(), currentLocation.getLongitude());
                    }

                }

                // Name and rating orders load at most maxlistSize members, sorted by the DAO. The
                // empty sort key takes the distance path instead.
                if (sort.equals("header") || sort.equals("rating")) {

                    profileList = DatabaseManager.getInstance().getHelper().getMemberDao().getSortMemberListWithLimit(sort, asc, maxlistSize, memberIDList);

                } else {

                    boolean justPremium = false;
                    // Each load starts from the activity's radius; the widening and shrinking below
                    // change only this task's copy.
                    double maxRadius = ProfileListActivity.this.maxRadius;
                    // An id list longer than maxlistSize, or an empty one, is loaded by radius.
                    // Between 1 and maxlistSize ids are loaded directly by header and then ordered
                    // by distance.
                    if (memberIDList.size() > maxlistSize || memberIDList.size() == 0) {
                        //Members in radius
                        profileList = DatabaseManager.getInstance().getHelper().getMemberDao()
                                .getMemberInRadiusOf(maxRadius, currentLocation, sort, asc, memberIDList, justPremium);

                        //When Radius too small
                        if (profileList.size() == 0) {
                            // When no member lies within the start radius, the search is widened
                            // once to 500.
                            maxRadius = 500.0;
                            profileList = DatabaseManager.getInstance().getHelper().getMemberDao()
                                    .getMemberInRadiusOf(maxRadius, currentLocation, sort, asc, memberIDList, justPremium);
                        }

                        //When Radius too big
                        while (profileList == null || profileList.size() > maxlistSize) {
                            // Too many results shrink the radius by 50 while it is above 50, then
                            // by 10, with a new query at each step. From 500 the radii run 450,
                            // 400, and so on down to 50, then 40 and 30, until at most maxlistSize
                            // members come back. A null result also triggers another step.
                            if (maxRadius > 50.0) {
                                maxRadius = maxRadius - 50.0;
                            } else {
                                maxRadius = maxRadius - 10.0;
                            }
                            profileList = DatabaseManager.getInstance().getHelper().getMemberDao()
                                    .getMemberInRadiusOf(maxRadius, currentLocation, sort, asc, memberIDList, justPremium);
                        }
                    } else {
                        //Load Members from Database
                        profileList = DatabaseManager.getInstance().getHelper().getMemberDao().getSortMemberListWithLimit("header", true, maxlistSize, memberIDList);
                    }

                    //Sorting Members
                    profileList = ProfileListActivity.sortLocations(profileList, currentLocation.getLatitude(), currentLocation.getLongitude());

                }

                // Premium members come first. Each other member follows in profileList order
                // unless it is already listed; premium [4, 9] and profile [2, 4, 7] give [4, 9, 2,
                // 7].
                if (premiumMemberList != null) {
                    //Fill List with Profiles
                    ArrayList<Integer> premiumMemberIds = new ArrayList<Integer>();
                    for (Member premiumMember : premiumMemberList) {
                        premiumMemberIds.add(premiumMember.getId());
                    }
                    // memberCounter starts at the end of the premium list and grows with each
                    // insert, so each add at that index appends.
                    int memberCounter = premiumMemberList.size();
                    for (Member normalMember : profileList) {
                        if (!premiumMemberIds.contains(normalMember.getId())) {
                            premiumMemberList.add(memberCounter, normalMember);
                            memberCounter = memberCounter + 1;
                        }
                    }
                    profileIndex = getProfileIndex(premiumMemberList);
                } else {
                    profileIndex = getProfileIndex(profileList);
                }
            }

            // An empty list when stopTask was set.
            return profileIndex;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            Toast.makeText(mContext, R.string.no_result, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> profileList) {
            loadView(profileList);
            mDialog.dismiss();
            loadTasks.remove(this);
        }

    }

    @Override
    public void onImprintItemSelected() {
        // The tabbar callbacks here open the imprint, map, news, suggestion and search screens on
        // top of this one.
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
        // Acts only from tab 2, reopening this screen for tab 1. Pressing the active list button
        // on tab 1 does nothing.
        if (selected_profile_tabbar == 2) {
            Intent intent = new Intent(this, ProfileListActivity.class);
            if ("BEWUSSTBESSER".equals("VARTA") || Global.HAVE_TWO_TABBAR) {
                // Flag for no backstepping when switch List
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.putExtra("extra_profiletabbar", 1);
            startActivity(intent);
        }
    }

    @Override
    public void onList2ItemSelected() {
        // Acts only from tab 1, reopening this screen for tab 2, where onResume highlights
        // naviList2.
        if (selected_profile_tabbar == 1) {
            Intent intent = new Intent(this, ProfileListActivity.class);
            if ("BEWUSSTBESSER".equals("VARTA") || Global.HAVE_TWO_TABBAR) {
                // Flag for no backstepping when switch List
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.putExtra("extra_profiletabbar", 2);
            startActivity(intent);
        }
    }

    @Override
    public void onSuggestionItemSelected() {
        Intent intent = new Intent(this, SuggestionActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSearchItemSelected() {
        Intent intent = new Intent(this, SearchActivity.class);
        // Opens the search form without the open_search_form extra that the settings button
        // passes.
        startActivity(intent);
    }

}
