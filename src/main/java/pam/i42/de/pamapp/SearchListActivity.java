/*
 * Shows one stored search filter as a checkable list and saves each check or uncheck at once. The
 * searchList extra of the starting intent serves as a shared-preference key and as a resource
 * name. It picks the headline string, the source of the rows (keyword or item titles from the
 * database, or a string array of the same name) and the stored string set whose members start
 * checked. onCreate loads the rows and passes them to loadView, which rebuilds the adapter and
 * rechecks the stored values. Clicks update oldSet and write it back, the reset button stores an
 * empty set, and typing in the search field calls displayResults, which queries the database and
 * reloads the view.
 */
package pam.i42.de.pamapp;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.model.om.Keyword;
import pam.i42.de.pamapp.model.om.MemberItem;

/**
 * DISPLAY LIST RESULTS WITH CHECKBOXES AND SEARCH VIEW
 */

public class SearchListActivity extends ListActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private SearchView searchView;
    private ListView searchListView;
    private String itemString;
    /**
     * Working copy of the checked values, changed on each click and written back whole; reset
     * replaces it with a new empty set.
     */
    private Set<String> oldSet;
    private Button goBackBtn;
    private Button resetBtn;

    /**
     * Texts of the string array for search_list1 to search_list4, in row order.
     */
    private String[] stringArray;

    /**
     * VARTA codes that run parallel to the rows: position i of this array is what a click on row i
     * stores.
     */
    private String[] stringArrayShort;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);

        itemString = getIntent().getStringExtra("searchList");
        // The extra must name a string resource, because getIdentifier returns 0 for an unknown
        // name and getString then throws Resources.NotFoundException.
        int itemHeaderInt = getResources().getIdentifier(itemString, "string", this.getPackageName());
        String itemHeaderString = this.getString(itemHeaderInt);

        sharedPreferences = getSharedPreferences("BewusstBesser", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // SET HEADLINE STRING
        TextView headline = (TextView)findViewById(R.id.headline);
        headline.setText(itemHeaderString);

        searchListView = getListView();
        // Multiple-choice mode makes ListView keep a checked state per row, which the click
        // listener reads and loadView sets.
        searchListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        searchListView.setTextFilterEnabled(true);

        searchView = (SearchView) findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(true);
        searchView.setOnCloseListener(this);
        // The second test compares the literal with itself, so the search field is hidden here.
        if ("BEWUSSTBESSER".equals("VARTA")||"BEWUSSTBESSER".equals("BEWUSSTBESSER")){
            searchView.setVisibility(View.INVISIBLE);
        }

        List<String> list = new ArrayList<String>();

        // Any key not listed below leaves the list empty, giving a screen with no rows.
        switch (itemString) {

            case "search_rfw":

                // GET KEYWORD DATA
                List<Keyword> keywordList = DatabaseManager.getInstance().getHelper().getKeywordDao().findAllSortedBy("value", true);
                for (Keyword tmp : keywordList) {
                    list.add(StringEscapeUtils.unescapeHtml4(tmp.getTitle()));
                }
                break;

            case "keyword":

                // GET KEYWORD DATA
                List<Keyword> keywordList2 = DatabaseManager.getInstance().getHelper().getKeywordDao().findAllSortedBy("value", true);
                for (Keyword tmp : keywordList2) {
                    list.add(StringEscapeUtils.unescapeHtml4(tmp.getTitle()));
                }
                break;

            case "search_tr":

                // GET MEMBERITEM DATA
                List<MemberItem> itemList = DatabaseManager.getInstance().getHelper().getMemberItemDao().findAllSortedBy("value", true);
                for (MemberItem tmp : itemList) {
                    list.add(StringEscapeUtils.unescapeHtml4(tmp.getTitle()));
                }

                break;

            case "search_list1":
            case "search_list2":
            case "search_list3":
            case "search_list4":

                // GET STRING ARRAY RESOURCE
                int itemStringArrayInt = getResources().getIdentifier(itemString, "array", this.getPackageName());
                stringArray = getResources().getStringArray(itemStringArrayInt);

                for (String tmp : stringArray) {
                 list.add(tmp);
                }

                break;
        }

        // Stored selections are restored inside loadView, before the click listener is attached.
        loadView(list);


        /**
         * GET VARTA PRE SELECTED LISTS
         */
        if("BEWUSSTBESSER".equals("VARTA")){
            // For VARTA the array named after the key plus "_short", for example
            // search_list1_short, supplies the value stored for each row; it needs at least as
            // many entries as there are rows, or a click past its end throws.
            String shortList=itemString + "_short";
            int itemStringArrayInt = getResources().getIdentifier(shortList, "array", this.getPackageName());
            stringArrayShort = getResources().getStringArray(itemStringArrayInt);
        }

        // GET OLD CHECKED ITEMS (COPY, THE RETURNED SET MUST NOT BE MODIFIED)
        Set<String> hs = new HashSet<String>();
        oldSet = new HashSet<String>(sharedPreferences.getStringSet(itemString, hs));

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // By default the stored value is the row text at position i, such as an unescaped
                // keyword title.
                String itemValue = String.valueOf(searchListView.getItemAtPosition(i));

                /**
                 * IF VARTA USE SHORT VALUE OF POSITION ITEM, ELSE USE TEXT
                 */
                if ("BEWUSSTBESSER".equals("VARTA")) {
                    itemValue = stringArrayShort[i];
                }
                // In multiple-choice mode ListView flips the row's checked state before it calls
                // this listener, so checked here means the row was just selected. Example:
                // clicking an unchecked "Bio" adds "Bio", and clicking it again removes it.
                if (searchListView.isItemChecked(i)) {
                    // ADD OLD LIST
                    oldSet.add(itemValue);
                } else {
                    // REMOVE FROM OLD LIST
                    oldSet.remove(itemValue);
                }
                // UPDATE ITEM SET
                editor.putStringSet(itemString, oldSet);
                // SET CHANGE
                editor.putBoolean("search_change", true);
                // The whole set replaces the stored one under the same key, and search_change is
                // set in the same apply.
                editor.apply();
            }
        });

        /**
         * BUTTON ZURÜCK
         */
        // GO BACK
        goBackBtn = (Button) findViewById(R.id.goBackBtn);
        // GO BACK BUTTON ON CLICK
        goBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("BewusstBesser", itemString);
                // search_list1/2 belong to tab 1 and search_list3/4 to tab 2 of SearchActivity, so
                // those keys start a new SearchActivity on that tab; every other key returns to
                // the previous screen.
                if (itemString.equals("search_list1") || itemString.equals("search_list2")) {
                    Intent intent = new Intent(SearchListActivity.this, SearchActivity.class);
                    intent.putExtra("extra_profiletabbar", 1);
                    startActivity(intent);
                }
                else if (itemString.equals("search_list3") || itemString.equals("search_list4")) {
                    Intent intent = new Intent(SearchListActivity.this, SearchActivity.class);
                    intent.putExtra("extra_profiletabbar", 2);
                    startActivity(intent);
                } else {
                    onBackPressed();
                }
            }
        });

        /**
         * BUTTON RESET LIST ITEMS
         */
        resetBtn = (Button) findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh empty set is both stored and kept as the working set, so later clicks
                // start from an empty selection.
                Set<String> emptySet = new HashSet<String>();
                editor.putStringSet(itemString, emptySet);
                editor.apply();
                // OVERWRITE OLD SET
                oldSet = emptySet;
                // Reloads the full list built in onCreate, even after a search narrowed the rows;
                // with nothing stored, no row is checked.
                loadView(list);
            }
        });

    }

    /**
     * Installs a new multiple-choice adapter over the given rows, which clears earlier checks,
     * then checks the row of each stored value. The set is read from preferences rather than the
     * oldSet field, so it reflects the last apply. Example: stored {"Bio"} with rows ["Fair",
     * "Bio"] checks row 1.
     */
    private void loadView(List<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, list );
        setListAdapter(adapter);



        List<String> listShort = new ArrayList<String>();
        // For VARTA the stored values are codes, so positions are looked up in the short array
        // rather than in the row texts.
        if("BEWUSSTBESSER".equals("VARTA")){
            String shortList=itemString + "_short";
            int itemStringArrayInt = getResources().getIdentifier(shortList, "array", this.getPackageName());
            String[] stringArrayShort = getResources().getStringArray(itemStringArrayInt);
            for (String tmp : stringArrayShort) {
                listShort.add(tmp);
            }
        }

        // GET OLD CHECKED ITEMS
        Set<String> hs = new HashSet<String>();
        Set<String> oldSet = sharedPreferences.getStringSet(itemString, hs);

        // CHECK OLD CHECKED ITEMS
        for (String tmp: oldSet){

            // A stored value that is missing from the current rows, for example one filtered out
            // by a search, gives index -1.
            int intNumber=list.indexOf(tmp);
            if("BEWUSSTBESSER".equals("VARTA")){
               intNumber=listShort.indexOf(tmp);
            }


            getListView().setItemChecked(intNumber, true);
        }
    }

    /**
     * Queries only for search_rfw and search_tr, so other keys yield an empty list and an empty
     * view. A null query is replaced by "@@@@", and a null result from the DAO gives no rows.
     */
    private void displayResults(String query) {
        List<String> list = new ArrayList<String>();

        switch (itemString) {

            case "search_rfw":
                // GET KEYWORD DATA
                List<Keyword> keywordList = DatabaseManager.getInstance().getHelper().getKeywordDao().searchByInputText((query==null)?"@@@@":query);
                if(keywordList!=null) {
                    for (Keyword tmp : keywordList) {
                        list.add(StringEscapeUtils.unescapeHtml4(tmp.getTitle()));
                    }
                }
                break;

            case "search_tr":
                // GET MEMBERITEM DATA
                List<MemberItem> itemList = DatabaseManager.getInstance().getHelper().getMemberItemDao().searchByInputText((query==null)?"@@@@":query);
                if(itemList!=null) {
                    for (MemberItem tmp : itemList) {
                        list.add(StringEscapeUtils.unescapeHtml4(tmp.getTitle()));
                    }
                }
                break;
        }
        if (list != null){
            // The results replace the rows and are rechecked from preferences, and focus returns
            // to the search field.
            loadView(list);
            searchView.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView handle the close itself, which clears the query and
        // collapses it to its icon.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
            // Escaped like the stored titles, then wrapped in "%", e.g. "a&b" becomes "%a&amp;b%".
            // Only the two DAO-backed keys return results, and other keys get an empty list.
            displayResults("%" + StringEscapeUtils.escapeHtml4(query) + "%");
        // Focus is cleared after the search so typing ends, and returning true tells SearchView
        // the submit was handled.
        searchView.clearFocus();

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change reruns the query; for example, "bi" queries "%bi%", while empty text sends
        // a single "%". Returning false leaves SearchView free to show suggestions.
        if (!newText.isEmpty()) {
            displayResults("%"+StringEscapeUtils.escapeHtml4(newText)+"%");
        }else{
            displayResults("%");
        }

        return false;
    }
}
