/*
 * Collects a suggestion (name, street, zip, city, category, keywords and extra profile fields) and
 * posts it to a web service. onCreate loads categories and profile fields from the database and
 * looks up the views. onResume colours the tab bar and rebuilds both form lists through
 * setListViewNew. btn_send_suggestion reads the entered values back from the "BewusstBesser"
 * shared preferences rather than from the views, validates them, builds a JSON object by hand and
 * passes the form-encoded body to PostRequestTask. That task posts off the main thread and, on a
 * reply counted as success, clears the stored values through the shared editor and rebuilds the
 * lists.
 */
package pam.i42.de.pamapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import pam.i42.de.pamapp.adapter.SuggestionAdapter;
import pam.i42.de.pamapp.fragment.TabbarFragment;
import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.model.om.Category;
import pam.i42.de.pamapp.model.om.Keyword;
import pam.i42.de.pamapp.model.om.ProfileField;
import pam.i42.de.pamapp.util.HTTPHelper;
import pam.i42.de.pamapp.util.PamHelper;

public class SuggestionActivity extends ListActivity implements TabbarFragment.OnItemSelectedListener{

    /**
     * mAdapter backs the main form in the activity's own list; mAdapter2 backs the second list of
     * keyword search and extra profile-field inputs. Both are replaced on every call to
     * setListViewNew.
     */
    SuggestionAdapter mAdapter; SuggestionAdapter mAdapter2;
    SharedPreferences sharedPreferences;
    /**
     * One editor shared with PostRequestTask, which uses it to clear the stored form values after
     * a successful post.
     */
    SharedPreferences.Editor editor;
    /**
     * categoryList order matters: a stored category position p greater than 0 is resolved to
     * categoryList.get(p - 1) when sending. profileFieldList drives both which extra input rows
     * are built and which values are sent.
     */
    List<Category> categoryList;List<ProfileField> profileFieldList;
    ListView suggestionView; ListView suggestionView2;
    Button button_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        // All form input is stored in and read back from this private preferences file, keyed by
        // the row labels or by fixed keys such as "category" and "keyword".
        sharedPreferences = getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The categories are sorted by "key", and the positions stored under "category" are
        // resolved against this order.
        categoryList = DatabaseManager.getInstance().getHelper().getCategoryDao().findAllSortedBy("key", true);
        profileFieldList = DatabaseManager.getInstance().getHelper().getProfileFieldDao().getDistinctProfileField();
        suggestionView = getListView();
        suggestionView2 = (ListView) findViewById(R.id.list2);
        button_send = (Button) findViewById(R.id.btn_send);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Button naviActivBtn = (Button) findViewById(R.id.naviSuggestion);
        // getCompoundDrawables() returns left, top, right, bottom, so index 1 tints the top icon;
        // this tab gets the main colour and the other tabs below are greyed.
        naviActivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_IN);
        naviActivBtn.setTextColor(getResources().getColor(R.color.mainColor));

        Button navi2InactivBtn = (Button) findViewById(R.id.naviMap);
        navi2InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);

        Button navi3InactivBtn = (Button) findViewById(R.id.naviList);
        navi3InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);

        Button naviInactivBtn = (Button) findViewById(R.id.naviImprint);
        naviInactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);

        Button naviInactivBtn4 = (Button) findViewById(R.id.naviNews);
        naviInactivBtn4.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);

        // The lists are rebuilt on every resume, not only once in onCreate.
        setListViewNew();
    }

    /**
     * Builds the main form and then the details list, resizing each ListView to its children after
     * setting the adapter. The row order here fixes the child indices used in btn_send_suggestion:
     * 0 headline, 1 name, 2 street, 3 zip/city.
     */
    protected void setListViewNew(){
        mAdapter = new SuggestionAdapter(this);
        mAdapter.addHeadlineText(getResources().getString(R.string.item_suggestion_headline));
        mAdapter.addItemInputText(getResources().getString(R.string.item_suggestion_name));
        mAdapter.addItemInputText(getResources().getString(R.string.item_suggestion_street));
        mAdapter.addItemTwoInputText(getResources().getString(R.string.item_suggestion_zipcity));
        mAdapter.addItemSpinner("category");

        if ("BEWUSSTBESSER".equals("VARTA")){
            // add additional Comment
            mAdapter.addItemInputText(getResources().getString(R.string.comment));
        }
        setListAdapter(mAdapter);
        // The height is measured only after the adapter is set, so that every added row is
        // counted.
        PamHelper.setListViewHeightBasedOnChildren(suggestionView);

        if ("BEWUSSTBESSER".equals("VARTA")){
            Button detailsButton = (Button)findViewById(R.id.btn_detail);
            detailsButton.setVisibility(View.GONE);
        }
        else{

            mAdapter2 = new SuggestionAdapter(this);
            // The keyword search row stores its selections under the "keyword" key, which is read
            // back as a string set when sending.
            mAdapter2.addItemSeachList("keyword");
            for (ProfileField profileField : profileFieldList){
                // Only profile fields with an empty key get an input row, labelled and stored
                // under their label; the same filter is applied when sending and when clearing.
                if (profileField.getKey().equals("")){
                    mAdapter2.addItemInputText(profileField.getLabel());
                }

            }
            suggestionView2.setAdapter(mAdapter2);
            PamHelper.setListViewHeightBasedOnChildren(suggestionView2);
        }
    }

    /**
     * Toggles the details list. Showing it slides it back to x = 0 and moves the send button below
     * it. Hiding it slides it right by the full display width, for example 1080 px on a 1080-wide
     * screen, and moves the send button below the details button so no gap is left.
     */
    public void btn_show_details(View view){

        if (suggestionView2.getVisibility() == View.INVISIBLE) {
            suggestionView2.setVisibility(View.VISIBLE);
            suggestionView2.animate().translationX(0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.list2);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            button_send.setLayoutParams(params);

        } else {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            suggestionView2.setVisibility(View.INVISIBLE);
            suggestionView2.animate().translationX(size.x);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.btn_detail);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            button_send.setLayoutParams(params);
        }
    }

    /**
     * Validates the stored input, marks missing rows in the error colour and either posts the
     * suggestion or shows one dialog listing all problems.
     */
    public void btn_send_suggestion(View view){
        String name = sharedPreferences.getString(getResources().getString(R.string.item_suggestion_name),"");
        String street = sharedPreferences.getString(getResources().getString(R.string.item_suggestion_street),"");
        String zip = sharedPreferences.getString("search_zip","");
        String city = sharedPreferences.getString("search_city","");
        // The default -1 and the value 0 written after a successful send both fall through to
        // category 0, which is reported as a missing category.
        Integer categoryInt = sharedPreferences.getInt("category",-1);
        String comment = "";
        if ("BEWUSSTBESSER".equals("VARTA")){
            comment = sharedPreferences.getString(getResources().getString(R.string.comment),"");
        }

        Integer category = 0;
        if (categoryInt > 0){
            // The position is offset by one; for example, a stored 3 picks categoryList index 2,
            // and that category's database id is sent.
            category = categoryList.get(categoryInt -1).getId();
        }

        boolean haveError = false;
        String errMsg = "";
        View suggestionViewChild = null;

        // Name, street and city are required, but zip is not checked. The missing-fields text is
        // added only once, however many of these three fail.
        if (name.equals("")){
            // Index 1 is the name row, since the headline occupies index 0 in setListViewNew.
            suggestionViewChild  = suggestionView.getChildAt(1);
            TextView textView= (TextView)suggestionViewChild.findViewById(R.id.item_header);
            textView.setTextColor(getResources().getColor(R.color.error));
            haveError = true;
            if (errMsg.equals("")){
                errMsg = getResources().getString(R.string.suggestion_missing_fields);
            }
        }
        if (street.equals("")){
            suggestionViewChild  = suggestionView.getChildAt(2);
            TextView textView= (TextView)suggestionViewChild.findViewById(R.id.item_header);
            textView.setTextColor(getResources().getColor(R.color.error));
            haveError = true;
            if (errMsg.equals("")){
                errMsg = getResources().getString(R.string.suggestion_missing_fields);
            }
        }

        if (city.equals("")){
            // Index 3 is the combined zip/city row, so an empty city marks that whole row.
            suggestionViewChild  = suggestionView.getChildAt(3);
            TextView textView= (TextView)suggestionViewChild.findViewById(R.id.item_header);
            textView.setTextColor(getResources().getColor(R.color.error));
            haveError = true;
            if (errMsg.equals("")){
                errMsg = getResources().getString(R.string.suggestion_missing_fields);
            }
        }


        String categoryTitle = "";
        if (category.equals(0)){
            haveError = true;
            if(!errMsg.equals(""))
                errMsg+="\n";
            // The category message goes on its own line. With an empty name and no category, the
            // dialog shows the missing-fields text, a newline, then the category text.
            errMsg+=getResources().getString(R.string.missing_category_error_msg);
        }
        else{
            if ("BEWUSSTBESSER".equals("VARTA")){
                categoryTitle = categoryList.get(categoryInt-1).getTitle();
            }
        }


        if (!haveError) {

            // The empty set is only the default for when no keywords have been stored.
            Set<String> keywords =  new HashSet<String>();
            keywords = sharedPreferences.getStringSet("keyword", keywords);

            // user input is quoted and escaped as JSON strings
            String jsonString = "";
            jsonString +="\"company\":" + JSONObject.quote(name) + ",";
            jsonString += "\"street\":" + JSONObject.quote(street) + ",";
            jsonString += "\"zipcode\":" + JSONObject.quote(zip) + ",";
            jsonString += "\"city\":" + JSONObject.quote(city) + ",";

            if ("BEWUSSTBESSER".equals("VARTA")){
                if (!categoryTitle.equals("")) {
                    jsonString +="\"category\":" + JSONObject.quote(categoryTitle) + ",";
                }
                jsonString +="\"comment\":" + JSONObject.quote(comment) + ",";
            }
            else{
                // The category id is sent as a JSON string, for example "category":"5", not as a
                // number.
                jsonString +="\"category\":\"" + category + "\",";

            }

            // Maps profile-field labels to the JSON key names the server expects.
            Map<String, String> profileFieldKeyValue = PamHelper.getProfileKeyValue();

            for (ProfileField profileField : profileFieldList) {

                if (profileField.getKey().equals("")){
                    String profileValue = sharedPreferences.getString(profileField.getLabel(), "");
                    // An extra field is sent only when it has a value and its label has a mapped
                    // key. For example, a label mapped to "phone" with value "123" adds
                    // "phone":"123",.
                    if (!profileValue.equals("") && profileFieldKeyValue.containsKey(profileField.getLabel())){
                        jsonString += "\""+ profileFieldKeyValue.get(profileField.getLabel()) + "\":" + JSONObject.quote(profileValue) + ",";
                    }
                }

            }

            if (keywords.size() > 0){
                // Every entry so far ends with a comma, which is why deleteLastChar is called
                // before the array opens its closing bracket, and likewise in the branch without
                // keywords.
                jsonString += "\"keywords\":[";
                Iterator<String> iterator = keywords.iterator();
                while (iterator.hasNext()) {
                    String selectedKeywordString = iterator.next();
                    // Keywords are matched in their HTML4-escaped form, e.g. "Käse" is looked up
                    // as "K&auml;se". The id of each match is sent as a string.
                    Keyword selectedKeywordData = DatabaseManager.getInstance().getHelper().getKeywordDao().findOneBy("value", StringEscapeUtils.escapeHtml4(selectedKeywordString));
                    // Keyword ids are sent as JSON strings, for example ["12","40"].
                    jsonString += "\"" +selectedKeywordData.getId() + "\",";
                }

                jsonString = PamHelper.deleteLastChar(jsonString);
                jsonString += "]";
            }
            else{
                jsonString = PamHelper.deleteLastChar(jsonString);
            }

            String urlString = "http://suggestions.example//api/suggestion/create";
            Log.e("BewusstBesser", jsonString);

            try {
                // The braces are added only here, and the whole object becomes the single form
                // field "suggestion" in the request body.
                jsonString = "suggestion=" + URLEncoder.encode("{" + jsonString + "}", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Log.e("BewusstBesser", urlString);

            PostRequestTask postRequestTask = new PostRequestTask(this);
            // Arguments must be in the order URL then body, matching how doInBackground reads
            // params[0] and params[1].
            postRequestTask.execute(urlString, jsonString);
        }
        else{

            // The OK button only dismisses the dialog; the rows coloured as errors stay coloured.
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.error))
                    .setMessage(errMsg)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("BewusstBesser", "Do nothing");
                        }
                    }).show();
        }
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
        Intent intent = new Intent(this, ProfileListActivity.class);
        if ("BEWUSSTBESSER".equals("VARTA")){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // Both list tabs open the same activity; the extra, 1 here and 2 in onList2ItemSelected,
        // tells it which tab to show.
        intent.putExtra("extra_profiletabbar", 1);
        startActivity(intent);
    }

    @Override
    public void onList2ItemSelected() {
        Intent intent = new Intent(this, ProfileListActivity.class);
        if ("BEWUSSTBESSER".equals("VARTA")){
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("extra_profiletabbar", 2);
        startActivity(intent);
    }

    /**
     * Selecting the tab of this screen does nothing.
     */
    @Override
    public void onSuggestionItemSelected() {
    }

    @Override
    public void onSearchItemSelected() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }


    /**
     * Posts the form body in the background and reports the outcome on the UI thread. It uses the
     * activity's editor, profileFieldList and setListViewNew, so it must run inside this activity.
     */
    private class PostRequestTask extends AsyncTask<Object, Void, String> {

        Context mContext;

        public PostRequestTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(Object... params) {
            String urlString = (String) params[0]; // URL to call
            String data = (String) params[1]; //data to post
            // If the request throws, the empty response is returned, and onPostExecute then treats
            // it as a failure.
            String response = "";
            try {
                response = HTTPHelper.postStringFromURL(urlString, data);
            } catch (Exception e) {
                Log.e("BewusstBesser", "PostRequestTask Exception: " + e.getMessage());
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            String successMsg;
            // Success is a plain substring test on the whole reply, so any reply containing
            // "success" or "200" anywhere counts as success.
            if (result.contains("success") || result.contains("200"))
            {
                Set<String> set =  new HashSet<String>();
                editor.putString(getResources().getString(R.string.item_suggestion_name),"");
                editor.putString(getResources().getString(R.string.item_suggestion_street),"");

                editor.putString("search_zip","");
                editor.putString("search_city","");
                // Category is reset to 0, so the next send fails validation until a new category
                // is chosen.
                editor.putInt("category", 0);
                editor.putStringSet("keyword",set);
                for (ProfileField profileField : profileFieldList){
                    if (profileField.getKey().equals("")){
                        editor.putString(profileField.getLabel(), "");
                    }
                }

                if ("BEWUSSTBESSER".equals("VARTA")){
                    editor.putString(getResources().getString(R.string.comment),"");
                }

                // apply() writes asynchronously, but the in-memory values are updated at once, so
                // setListViewNew below already sees the cleared fields.
                editor.apply();

                setListViewNew();
                successMsg = mContext.getResources().getString(R.string.suggestion_success);

            }
            else
            {
                successMsg = mContext.getResources().getString(R.string.suggestion_error);

            }

            Toast toast = Toast.makeText(mContext, successMsg, Toast.LENGTH_LONG);
            toast.show();
        }

    }


}
