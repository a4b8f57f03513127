/*
 * Shows member profiles from the local database as markers on a Google map, filtered by category
 * and keyword switches kept in shared preferences. onCreate sets up the database helper and loads
 * every keyword and category. onResume turns the ticked switches into paired parameter and value
 * lists and hands copies to LoadProfileTask, whose background query fills the shared profileList
 * field that setUpMap later draws. LoadAllProfileTask and GetRequestTask serve a flavour branch
 * that checks the location providers, asks a server for a count and then either loads every
 * profile or starts a synchronization. The first location fix moves the camera and is saved as
 * "lat"/"lon", and the tab bar callbacks open the other screens.
 */
package pam.i42.de.pamapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pam.i42.de.pamapp.fragment.TabbarFragment;
import pam.i42.de.pamapp.model.base.DatabaseHelper;
import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.model.base.om.SyncMetaData;
import pam.i42.de.pamapp.model.om.Category;
import pam.i42.de.pamapp.model.om.Keyword;
import pam.i42.de.pamapp.model.om.Member;
import pam.i42.de.pamapp.model.om.MemberHasKeywords;
import pam.i42.de.pamapp.synchronization.SynchronizerTask;
import pam.i42.de.pamapp.util.Global;
import pam.i42.de.pamapp.synchronization.SynchronizerHelper;
import pam.i42.de.pamapp.util.PamHelper;

/**
 * Activity showing the profiles as markers on a map.
 */
public class MapsActivity extends FragmentActivity implements TabbarFragment.OnItemSelectedListener, GoogleMap.OnMyLocationChangeListener{
    static final LatLng MANNHEIM = new LatLng(49.4853645, 8.4680579);
    static final LatLng STUTTGART = new LatLng(48.7772868, 9.1427168);
    /**
     * BERLIN is the initial camera target and the location stored when no provider is enabled.
     */
    static final LatLng BERLIN = new LatLng(52.531677, 13.381777);

    /**
     * Stays null until the SupportMapFragment hands out a map; both load tasks check it to decide
     * between obtaining the map and only redrawing.
     */
    private GoogleMap mMap;
    protected DatabaseHelper databaseHelper = null;
    private Button naviActivBtn;
    /**
     * Written by both load tasks on their background thread and read by setUpMap on the UI thread;
     * while it is still null, setUpMap draws no markers.
     */
    private List<Member> profileList;
    private Context mContext;
    private String provider;

    /**
     * Holds the "category_<id>" and "keyword_<id>" filter switches read in onResume, and receives
     * the "search_change" flag and the "lat"/"lon" location written here.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    //List of all keywords and categories
    private List<Keyword> keywordList;
    private List<Category> categoryList;
    /**
     * Parallel lists: entry i of searchParameter names the kind ("category" or "keyword") and
     * entry i of searchParameterValue the id, e.g. ["category","keyword"] with ["3","7"]. Both are
     * rebuilt on every resume.
     */
    ArrayList<String> searchParameter = new ArrayList<String>();
    ArrayList<String> searchParameterValue = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Get the preferences
        sharedPreferences = getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE);
        // One editor is shared by all methods; each group of writes ends with apply, which saves
        // asynchronously.
        editor = sharedPreferences.edit();

        // Kept so the dialog listeners can pass the activity to the tasks, since this inside an
        // anonymous listener is the listener itself.
        mContext = this;

        final Button headerRightButton = (Button) findViewById(R.id.settingBtn);

        // initialize DatabaseHelper
        DatabaseManager.init( this );
        // init must run before getInstance so the singleton has a context; the helper is kept for
        // the sync metadata lookup and for startSync.
        databaseHelper = DatabaseManager.getInstance().getHelper();

        // Only the provider checks of the first branch below use the location manager.
        LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

        // Settings button and initial synchronization
        if("SAMPLEAPP".equals("BIKEAPP")) {
            // In this branch the header button opens the settings with a 40 dp height converted by
            // PamHelper, and the provider state decides whether a fallback location is stored and
            // all profiles load, or the server is asked how many member profiles are new.
            headerRightButton.setBackground(getResources().getDrawable(R.drawable.settings_wheel));
            RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)headerRightButton.getLayoutParams();
            params.height= PamHelper.calculateDpToPx(40, this);
            params.setMargins(0, 5, 10, 20);
            headerRightButton.setLayoutParams(params);
            headerRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MapsActivity.this , SettingsActivity.class);
                    startActivity(intent);
                }
            });

            boolean gps_enabled = false;
            boolean network_enabled = false;
            // Exceptions from isProviderEnabled are swallowed, so a failing check counts as a
            // disabled provider.
            try{
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }catch(Exception ex){}
            try{
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }catch(Exception ex){}


            // With both providers off, BERLIN is saved as the last location and all profiles load
            // only after the user confirms the dialog.
            if(!gps_enabled && !network_enabled){
                editor.putFloat("lat", (float)BERLIN.latitude);
                editor.putFloat("lon", (float)BERLIN.longitude);
                editor.apply();
                new AlertDialog.Builder(this)
                        .setTitle("Bitte Standort einschalten.")
                        .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                LoadAllProfileTask task = new LoadAllProfileTask(mContext);
                                task.execute();
                            }
                        })
                        .show();
            }else{
                // A SyncMetaData row with display_name "Member" must exist, as its link is used
                // directly; "/0/1" is appended before GetRequestTask fetches it.
                SyncMetaData syncMetaDataMember = databaseHelper.getSyncMetaDataDao().findOneBy("display_name", "Member");
                String urlString = syncMetaDataMember.getLink()+"/0/1";
                new GetRequestTask(this).execute(urlString);
            }
        }else if("SAMPLEAPP".equals("POWERAPP")){
            // In this branch the header button only opens the settings and onCreate starts no
            // profile load.
            headerRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MapsActivity.this , SettingsActivity.class);
                    startActivity(intent);
                }
            });
        }else {
            // setup the button to open the search dialog
            headerRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header button opens SearchActivity, and the "open_search_form" extra
                    // carries "map" so the search knows where it was opened from.
                    Intent intent = new Intent(MapsActivity.this , SearchActivity.class);
                    intent.putExtra("open_search_form", "map");
                    startActivity(intent);
                }
            });
        }

        editor.putBoolean("search_change", true);
        editor.apply();

        // Loaded once per create, while onResume walks both lists on every resume; keywords or
        // categories added later only show up after the activity is recreated.
        keywordList = DatabaseManager.getInstance().getHelper().getKeywordDao().findAll();
        categoryList = DatabaseManager.getInstance().getHelper().getCategoryDao().findAll();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The filters are rebuilt on every resume, so switches changed on the search screen take
        // effect when the user comes back to the map.
        if(!"SAMPLEAPP".equals("BIKEAPP")) {
            searchParameter.clear();
            searchParameterValue.clear();
            Boolean categorySwitch;
            Boolean keywordSwitch;
            //CATEGORIES
            for (Category category : categoryList) {
                String sharedPreferencesString = "category_" + String.valueOf(category.getId());
                // A missing key defaults to false, so a category whose switch was never stored is
                // not a filter; the key for id 3 is "category_3".
                categorySwitch = sharedPreferences.getBoolean(sharedPreferencesString, false);
                if (categorySwitch == true) {
                    searchParameter.add("category");
                    searchParameterValue.add(String.valueOf(category.getId()));
                }
            }
            //KEYWORDS
            if(Global.HAVE_KEYWORDS) {
                // Keyword switches count only when Global.HAVE_KEYWORDS is set; their keys follow
                // the same pattern, e.g. "keyword_7".
                for (Keyword keyword : keywordList) {
                    String sharedPreferencesString = "keyword_" + String.valueOf(keyword.getId());
                    keywordSwitch = sharedPreferences.getBoolean(sharedPreferencesString, false);
                    if (keywordSwitch == true) {
                        searchParameter.add("keyword");
                        searchParameterValue.add(String.valueOf(keyword.getId()));
                    }
                }
            }

            // The task receives copies, as the next resume clears these lists. setUpMapIfNeeded runs
            // immediately with the previous profileList, which is null on first start and so gives
            // no markers. The task's onPostExecute then redraws with the filtered result.
            LoadProfileTask task = new LoadProfileTask(this);
            task.execute(new ArrayList<String>(searchParameter), new ArrayList<String>(searchParameterValue));

            setUpMapIfNeeded();
        }

        // change naviButton color
        naviActivBtn = (Button) findViewById(R.id.naviMap);
        // Index 1 of getCompoundDrawables is the top drawable, so each tab button needs one. The
        // map tab gets mainColor on icon and text and the others darkgrey, which marks the map as
        // the active tab.
        naviActivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_IN);
        naviActivBtn.setTextColor(getResources().getColor(R.color.mainColor));

        Button naviInactivBtn = (Button) findViewById(R.id.naviImprint);
        naviInactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);

        Button navi2InactivBtn = (Button) findViewById(R.id.naviList);
        navi2InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);

        if(Global.HAVE_TWO_TABBAR) {
            // This button is looked up and tinted only when Global.HAVE_TWO_TABBAR is set.
            Button navi6InactivBtn = (Button) findViewById(R.id.naviList2);
            navi6InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        }

        if("SAMPLEAPP".equals("BIKEAPP")) {
            Button navi3InactivBtn = (Button) findViewById(R.id.naviSearch);
            navi3InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        }

        // The first comparison is between equal literals and is always true, so the news and
        // suggestion tabs are tinted whatever HAVE_NEWS holds.
        if ("SAMPLEAPP".equals("SAMPLEAPP") || "SAMPLEAPP".equals("FOODAPP") || "SAMPLEAPP".equals("POWERAPP")
                || Global.HAVE_NEWS){

            Button navi4InactivBtn = (Button) findViewById(R.id.naviNews);
            navi4InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);

            Button navi5InactivBtn = (Button) findViewById(R.id.naviSuggestion);
            navi5InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);

        }
    }

    /**
     * Method to create/setup the map once.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                // The camera is put on BERLIN at zoom 10 only on the first successful fetch; later
                // calls do nothing while mMap is set, and if getMap returns null, mMap stays null
                // and the next call tries again.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BERLIN, 10));
                setUpMap();
            }
        }
    }

    /**
     * Places a marker for every loaded profile on the map.
     */
    private void setUpMap() {
        // Clearing removes the previous markers so a redraw after a filter change does not stack
        // them; the click index below is rebuilt from scratch on every call.
        mMap.clear();
        mMap.setMyLocationEnabled(true);
        // Each redraw registers this listener again, so the camera recentres on the next location
        // fix after every setUpMap, even though onMyLocationChange removes it.
        mMap.setOnMyLocationChangeListener(this);

        // Maps each marker to its member so the info window click finds the profile; the listener
        // captures this map, and the next redraw replaces both.
        final HashMap<Marker, Member> profileIndex = new HashMap<Marker, Member>();

        int markerInt;
        if(profileList != null) {
            for (Member profileValue : profileList) {
                // Categories are compared with Global.MARKER1 to MARKER8 in order; only MARKER1
                // and MARKER2 have premium icons, used when getPremium equals 1, and any other
                // category gets the plain marker. Example: a MARKER2 member with premium 1 gets
                // marker2premium.
                if (profileValue.getCategory().equals(Global.MARKER1)) {
                    if(profileValue.getPremium().equals(1)) {
                        markerInt = R.drawable.marker1premium;
                    }else{
                        markerInt = R.drawable.marker1;
                    }
                } else if (profileValue.getCategory().equals(Global.MARKER2)) {
                    if(profileValue.getPremium().equals(1)) {
                        markerInt = R.drawable.marker2premium;
                    }else{
                        markerInt = R.drawable.marker2;
                    }
                }else if (profileValue.getCategory().equals(Global.MARKER3)) {
                    markerInt = R.drawable.marker3;
                }else if (profileValue.getCategory().equals(Global.MARKER4)) {
                    markerInt = R.drawable.marker4;
                }else if (profileValue.getCategory().equals(Global.MARKER5)) {
                    markerInt = R.drawable.marker5;
                }else if (profileValue.getCategory().equals(Global.MARKER6)) {
                    markerInt = R.drawable.marker6;
                }else if (profileValue.getCategory().equals(Global.MARKER7)) {
                    markerInt = R.drawable.marker7;
                }else if (profileValue.getCategory().equals(Global.MARKER8)) {
                    markerInt = R.drawable.marker8;
                }else {
                    markerInt = R.drawable.marker;
                }

                // The snippet stays empty unless the TECHAPP comparison holds; then it becomes the
                // title of the member's first keyword, and the icon is replaced by marker2 for one
                // specific title and by the plain marker for all others, overriding the category
                // choice.
                String snippet = "";
                if("SAMPLEAPP".equals("TECHAPP")){
                    List<MemberHasKeywords> memberHasKeywords = profileValue.getMemberHasKeywords();
                    if(memberHasKeywords.size()>0){
                        Keyword keyword = DatabaseManager.getInstance().getHelper().getKeywordDao().findById(memberHasKeywords.get(0).getKeywordID());
                        if(keyword != null){
                            snippet = keyword.getTitle();
                        }

                        if(snippet.equals("Co-Location Center")){
                            markerInt = R.drawable.marker2;
                        }else{
                            markerInt = R.drawable.marker;
                        }
                    }

                }

                // Each marker sits at the member's latitude and longitude, with the member's
                // header as its title.
                Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(profileValue.getLatitude(), profileValue.getLongitude()))
                        .title(profileValue.getHeader())
                        .snippet(snippet)
                        .icon(BitmapDescriptorFactory.fromResource(markerInt)));

                profileIndex.put(marker, profileValue);
            }
        }
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The clicked marker is looked up in the index, and the member's id travels to
                // ProfileDetailActivity under "extra_memberID".
                Member memberInfo = profileIndex.get(marker);
                // click on marker opens the detail profile view with the profileID
                Intent intent = new Intent(MapsActivity.this, ProfileDetailActivity.class);
                intent.putExtra("extra_memberID", memberInfo.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onMyLocationChange(Location lastKnownLocation){

        // The first fix zooms the camera to the user at level 15; removing the listener right
        // after keeps later fixes from pulling the camera away.
        CameraUpdate myLoc = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude())).zoom(15).build());
        mMap.animateCamera(myLoc);

        mMap.setOnMyLocationChangeListener(null);

        // Latitude and longitude are stored as floats, which keep about seven significant digits.
        editor.putFloat("lat", (float)lastKnownLocation.getLatitude());
        editor.putFloat("lon", (float)lastKnownLocation.getLongitude());
        editor.apply();
    }

    @Override
    public void onImprintItemSelected() {
        // open the imprint
        Intent intent = new Intent(this, ImprintActivity.class);
        startActivity(intent);
    }

    @Override
    public void onMapItemSelected() {
        // map is already open
    }


    @Override
    public void onNewsItemSelected() {
        // open the news
        Intent intent = new Intent(this, NewsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onListItemSelected() {
        // open the list
        Intent intent = new Intent(this, ProfileListActivity.class);
        if("SAMPLEAPP".equals("POWERAPP") || Global.HAVE_TWO_TABBAR){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Both list entries open the same activity and differ only in the extra_profiletabbar
        // value: 1 here and 2 in onList2ItemSelected.
        intent.putExtra("extra_profiletabbar", 1);
        startActivity(intent);
    }

    @Override
    public void onList2ItemSelected() {
        // open the list
        Intent intent = new Intent(this, ProfileListActivity.class);
        if("SAMPLEAPP".equals("POWERAPP") || Global.HAVE_TWO_TABBAR){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("extra_profiletabbar", 2);
        startActivity(intent);
    }

    @Override
    public void onSuggestionItemSelected() {
        //open the suggestion form
        Intent intent = new Intent(this, SuggestionActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSearchItemSelected() {
        //open the search
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Starts the synchronization and reloads all profiles
     */
    protected void startSync(){
        // start synchronization
        SynchronizerTask syncTask = new SynchronizerTask();
        // The sync task gets a null context file, the shared helper and this activity. The full
        // profile load is started right after it in this method rather than from a sync callback.
        syncTask.setContextFile( null );
        syncTask.setDatabaseHelper( databaseHelper );
        syncTask.setActivity( this );
        syncTask.execute();

        LoadAllProfileTask task = new LoadAllProfileTask(mContext);
        task.execute();
    }


    /**
     * Fetches the URL on a background thread through SynchronizerHelper; any exception is logged
     * and the empty response is returned instead.
     */
    private class GetRequestTask extends AsyncTask<Object, Void, String> {

        Context mContext;

        public GetRequestTask(Context context){
            mContext = context;
        }

        @Override
        protected String doInBackground(Object... params) {

            String urlString = (String)params[0];

            String response = "";
            try {
                response = SynchronizerHelper.getStringFromURL(urlString);

            } catch (Exception ex) {
                Log.e( "SampleApp", "PostRequestTask Exception: "+ex.getMessage() );
                ex.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute( String result ){
            super.onPostExecute(result);
            int numberOfNewProfiles;
            try {
                // A null or non-numeric response, including the empty string from a failed
                // request, becomes 0. Example: "250\n" trims to 250 and shows the warning; 0 shows
                // the no-data dialog; any other value up to 100, negatives included, starts the
                // sync directly.
                numberOfNewProfiles = result == null ? 0 : Integer.valueOf(result.trim());
            } catch (NumberFormatException ex) {
                // failed request, treat as no new data
                numberOfNewProfiles = 0;
            }

            //With Warning if to many profiles
            if(numberOfNewProfiles > 100) {
                // The raw result text goes into the warning message. Confirming either dialog only
                // loads all profiles from the local database and starts no sync.
                String sync_alert_msg = mContext.getString(R.string.sync_alert_msg_setting, result);
                new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.sync_alert_title))
                        .setMessage(sync_alert_msg)
                        .setNegativeButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                LoadAllProfileTask task = new LoadAllProfileTask(mContext);
                                task.execute();
                            }
                        }).show();
            }
            else if(numberOfNewProfiles == 0){
                new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.sync_alert_title))
                        .setMessage(mContext.getResources().getString(R.string.sync_no_data))
                        .setNegativeButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                LoadAllProfileTask task = new LoadAllProfileTask(mContext);
                                task.execute();
                            }
                        }).show();
            }
            else{
                startSync();
            }
        }
    }

    /**
     * Takes two ArrayLists passed as Object parameters, the kinds and the ids in matching order,
     * and turns them into the profile list for the map.
     */
    private class LoadProfileTask extends AsyncTask<Object, String, List<Member>> {
        // Context variable
        Context mContext;

        // Constructor
        public LoadProfileTask(Context context){
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected List<Member> doInBackground(Object... params) {
            ArrayList<String> searchParameterList = (ArrayList<String>) params[0];
            ArrayList<String> searchValueList = (ArrayList<String>) params[1];

            ArrayList<Integer> memberIDList = new ArrayList<Integer>();
            int index = 0;
            ArrayList<Integer> memberIDListCategory = new ArrayList<Integer>();
            ArrayList<Integer> memberIDListKeyword = new ArrayList<Integer>();
            // index keeps the position shared by both lists. Category ids select Member rows whose
            // "category" column matches; keyword ids select MemberHasKeywords rows, so a member
            // with several ticked keywords appears several times.
            for(String searchParameter : searchParameterList){
                if(searchParameter.equals("category")){
                    String searchValue = searchValueList.get(index);

                    List<Member> memberList = DatabaseManager.getInstance().getHelper().getMemberDao().findBy("category", searchValue);
                    for(Member memberIds: memberList){
                        memberIDListCategory.add(memberIds.getId());
                    }
                }
                else if(searchParameter.equals("keyword")) {
                    String searchValue = searchValueList.get(index);
                    List<MemberHasKeywords> memberHasKeywordsList = DatabaseManager.getInstance().getHelper().getMemberHasKeywordsDao().findBy("keywordID", searchValue);
                    for (MemberHasKeywords memberIds : memberHasKeywordsList) {
                        memberIDListKeyword.add(memberIds.getMemberID());
                    }
                }
                index++;
            }

            // When both kinds are ticked, the result is the category members that also match a
            // keyword, in category order. Ticked categories without members give no member, and
            // keywords alone give their members.
            if(memberIDListCategory.size() > 0 && memberIDListKeyword.size()>0) {
                for (Integer catMemberId : memberIDListCategory) {
                    if (memberIDListKeyword.contains(catMemberId)) {
                        memberIDList.add(catMemberId);
                    }
                }
                // Example: categories give [4,9,12] and keywords give [9,12,12,20], so
                // memberIDList becomes [9,12].
                profileList = DatabaseManager.getInstance().getHelper().getMemberDao().findInBy("id", memberIDList);
            }
            else if(memberIDListCategory.size() > 0){
                profileList = DatabaseManager.getInstance().getHelper().getMemberDao().findInBy("id", memberIDListCategory);
            }
            else if(searchParameterList.contains("category")){
                // At least one category was ticked but none had members, so the result is empty
                // even when keywords matched.
                profileList = new ArrayList<Member>();
            }
            else if(memberIDListKeyword.size() > 0){
                profileList = DatabaseManager.getInstance().getHelper().getMemberDao().findInBy("id", memberIDListKeyword);
            }
            else{
                // Reached when nothing is ticked, or when only keywords are ticked and none has
                // members; then every member is shown.
                profileList = DatabaseManager.getInstance().getHelper().getMemberDao().findAll();
            }

            // profileList is assigned here on the background thread, which is why onPostExecute
            // can redraw from the field.
            return profileList;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            Toast.makeText(mContext, R.string.no_result, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(List<Member> result) {
            super.onPostExecute(result);
            // setUpMap draws from the profileList field rather than from result; here both hold
            // the same list. Without a map yet, setUpMapIfNeeded tries to get it first.
            if(mMap == null){
                setUpMapIfNeeded();
            }
            else{
                setUpMap();
            }
        }
    }

    /**
     * Ignores the filters: it runs DatabaseManager.init again with its own context, reads every
     * member into profileList and then redraws the same way LoadProfileTask does.
     */
    private class LoadAllProfileTask extends AsyncTask<Void, Integer, List<Member>> {
        // Context variable
        private Context mContext;

        /**
         * Constructor for Task to load all Profiles
         * @param context The context where the task gets called to get the databaseManager
         */
        public LoadAllProfileTask(Context context){
            mContext = context;
        }

        @Override
        protected List<Member> doInBackground(Void... params) {
            DatabaseManager.init( mContext );
            profileList = DatabaseManager.getInstance().getHelper().getMemberDao().findAll();
            return profileList;
        }

        @Override
        protected void onProgressUpdate( Integer... progress ) {
        }

        @Override
        protected void onPostExecute( List<Member> result ) {
            super.onPostExecute(result);

            // If the map has not been obtained yet, setUpMapIfNeeded fetches it and draws;
            // otherwise only the markers are redrawn.
            if(mMap == null){
                setUpMapIfNeeded();
            }
            else{
                setUpMap();
            }
        }
    }
}
