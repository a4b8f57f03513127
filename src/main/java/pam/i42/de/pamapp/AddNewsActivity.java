/*
 * Lets the user write a news item with a title and content and post it to a backend, while also
 * acting as the tab bar listener that opens the other screens. A click on the send button reads
 * both text fields and either shows an alert naming the empty ones or builds a JSON object by
 * hand. That JSON is URL-encoded as the form field news and handed with the URL to
 * PostRequestTask, which posts in the background through HTTPHelper and reports the outcome with a
 * toast. onResume tints the tab bar buttons each time the screen comes to the front.
 */
package pam.i42.de.pamapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pam.i42.de.pamapp.fragment.TabbarFragment;
import pam.i42.de.pamapp.util.Global;
import pam.i42.de.pamapp.util.HTTPHelper;

public class AddNewsActivity extends Activity implements TabbarFragment.OnItemSelectedListener {

    /**
     * Set to this activity in onCreate; the click listeners and the post task use it for
     * resources, dialogs and toasts.
     */
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_pager);
        mContext = this;

        if("BEWUSSTBESSER".equals("MRN")) {
            Button backBtn = (Button) findViewById(R.id.chronometer);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(AddNewsActivity.this, NewsActivity.class);
                    AddNewsActivity.this.startActivity(intent);
                }
            });
        }

        Button sendButton = (Button) findViewById(R.id.viewLine);
        final EditText titleText = (EditText) findViewById(R.id.headline);
        final EditText contentText = (EditText) findViewById(R.id.resetBtn);

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both checks run independently, so the alert can name every empty field at once
                // rather than only the first.
                Boolean has_error = false;
                String errorText = "";
                String title = titleText.getText().toString();
                String content = contentText.getText().toString();

                if (title.equals("")) {
                    errorText = mContext.getResources().getString(R.string.map);
                    has_error = true;
                }
                // The line break is added even when the title was filled, so with only the content
                // empty the message starts with a blank line; with both empty it is the
                // R.string.map text, a line break, then the R.string.logoImg text.
                if (content.equals("")) {
                    errorText += "\n" + mContext.getResources().getString(R.string.logoImg);
                    has_error = true;
                }
                if (has_error) {
                    // The dialog's only button just logs, so dismissing it keeps the typed text
                    // and the user can complete it and press send again.
                    new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getResources().getString(R.string.list2))
                            .setMessage(errorText)
                            .setPositiveButton(getResources().getString(R.string.suggestion_missing_field), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("BewusstBesser", "Do nothing");
                                }
                            }).show();
                } else {
                    String urlString = "http://backend.example//api/news/create";
                    String postString = null;

                    try {
                        // JSONObject.quote escapes the user input so it stays a valid JSON string
                        postString = "\"title\":" + JSONObject.quote(title);
                        postString += ",\"content\":" + JSONObject.quote(content);
                        // The braces are added around both fields, and then the whole object is
                        // URL-encoded. For example, title Hi and content ok give
                        // {"title":"Hi","content":"ok"}, which is sent as
                        // news=%7B%22title%22%3A%22Hi%22%2C%22content%22%3A%22ok%22%7D.
                        postString = "news=" + URLEncoder.encode("{" + postString + "}", "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Log.e("BewusstBesser", "UnsupportedEncodingException onClick ratingSendButton: " + e);
                    }

                    // The request runs off the UI thread: this listener returns at once and the
                    // result arrives later in onPostExecute.
                    new PostRequestTask(mContext).execute(urlString, postString);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Index 1 of getCompoundDrawables is the top drawable, so each of these buttons needs one.
        // The first button gets R.color.marker7 on both icon and text, while the other four only
        // have their icon tinted.
        Button naviActivBtn = (Button) findViewById(R.id.status_bar_latest_event_content);
        naviActivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.marker7), PorterDuff.Mode.SRC_IN);
        naviActivBtn.setTextColor(getResources().getColor(R.color.marker7));

        Button navi2InactivBtn = (Button) findViewById(R.id.action0);
        navi2InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.default_title_indicator_selected_color), PorterDuff.Mode.SRC_IN);


        Button navi3InactivBtn = (Button) findViewById(R.id.cancel_action);
        navi3InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.default_title_indicator_selected_color), PorterDuff.Mode.SRC_IN);

        Button navi4InactivBtn = (Button) findViewById(R.id.action_divider);
        navi4InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.default_title_indicator_selected_color), PorterDuff.Mode.SRC_IN);

        Button naviInactivBtn5 = (Button) findViewById(R.id.time);
        naviInactivBtn5.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.default_title_indicator_selected_color), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onImprintItemSelected() {
        Intent intent = new Intent(this, ImprintActivity.class);
        this.startActivity(intent);
    }

    @Override
    public void onMapItemSelected() {
        Intent intent = new Intent(this, MapsActivity.class);
        this.startActivity(intent);
    }

    @Override
    public void onNewsItemSelected() {
        Intent intent = new Intent(this, NewsActivity.class);
        this.startActivity(intent);

    }

    @Override
    public void onSuggestionItemSelected() {
    }

    @Override
    public void onSearchItemSelected() {
        Intent intent = new Intent(this, SearchActivity.class);
        this.startActivity(intent);


    }

    @Override
    public void onListItemSelected() {
        Intent intent = new Intent(this, ProfileListActivity.class);

        if ("BEWUSSTBESSER".equals("VARTA") || Global.HAVE_TWO_TABBAR) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Both list tabs open ProfileListActivity, told apart only by this extra: 1 here and 2 in
        // onList2ItemSelected. The literal comparison above is false, so clearing the task depends
        // on Global.HAVE_TWO_TABBAR.
        intent.putExtra("extra_profiletabbar", 1);
        this.startActivity(intent);
    }

    @Override
    public void onList2ItemSelected() {
        Intent intent = new Intent(this, ProfileListActivity.class);

        if ("BEWUSSTBESSER".equals("VARTA") || Global.HAVE_TWO_TABBAR) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intent.putExtra("extra_profiletabbar", 2);
        this.startActivity(intent);
    }
    /**
     * Post Request Task
     */
    private class PostRequestTask extends AsyncTask <Object, Void, String> {
        /**
         * This is the context passed in by the activity; onPostExecute uses it to load strings and
         * show toasts.
         */
        Context mContext;

        public PostRequestTask(Context context){
            mContext = context;
        }


        @Override
        protected String doInBackground(Object... params) {
            // params[0] is the URL and params[1] the encoded body, in the order they were passed
            // to execute.
            String urlString = (String) params[0];
            String data = (String) params[1];
            String successMsg = "";

            // Any exception is logged and swallowed, leaving successMsg empty, which onPostExecute
            // then treats as a failure.
            try {
                successMsg = HTTPHelper.postStringFromURL(urlString, data);
            } catch (Exception e) {
                Log.e("BewusstBesser","PostRequestTask Exception: " + e.getMessage());
                e.printStackTrace();
            }

            return successMsg;
        }

        @Override
        protected void onPostExecute(final String successMsg) {
            // Success is a substring test. Any response containing success shows
            // R.string.create_calendar_message. Anything else, including the empty string left by
            // a failed request, shows R.string.contact_had_add.
            if(successMsg.contains("success")) {
                CharSequence successMsg2 = mContext.getResources().getString(R.string.create_calendar_message);
                Toast toast = Toast.makeText(mContext, successMsg2, Toast.LENGTH_LONG);
                toast.show();
            } else {
                CharSequence errorMsg = mContext.getResources().getString(R.string.contact_had_add);
                Toast toast = Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG);
                toast.show();

            }

        }
    }

}
