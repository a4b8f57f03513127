/*
 * Sends a report about a member and then returns to that member's detail. On send, the typed
 * message is checked, a form body holding a small JSON object is built, and PostRequestTask posts
 * it off the main thread. If the response contains "success", a toast is shown and
 * openProfileDetail returns to the member's detail; any other result shows an error toast and
 * keeps the text for another try. The back button also goes through openProfileDetail. onResume
 * tints the tab the detail was opened from, and the tab bar methods navigate as on the other
 * screens.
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

/**
 * Sends a report on the member in "extra_memberID", opened from the report row of
 * ProfileDetailActivity. Success returns to that member's detail.
 */
public class ReportActivity extends Activity implements TabbarFragment.OnItemSelectedListener {

    /**
     * The activity itself, used as the context for the dialog and passed to the task.
     */
    private Context mContext;
    private int memberID;
    private int selected_profile_tabbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_report);

        Intent mIntent = getIntent();
        // Defaults to 0 when the extra is missing; this value becomes the userId field of the
        // report.
        memberID = mIntent.getIntExtra("extra_memberID", 0);
        // -1 map, 1 and 2 the list tabs, as in ProfileDetailActivity
        selected_profile_tabbar = mIntent.getIntExtra("extra_profiletabbar", -1);

        Button backBtn = (Button) findViewById(R.id.headerBackButton);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileDetail();
            }
        });

        // Declared final so the send listener can read the field when it is clicked.
        final EditText reportText = (EditText) findViewById(R.id.reportText);
        reportText.setHint(getResources().getString(R.string.report_hint));

        Button sendButton = (Button) findViewById(R.id.reportSendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a message of only spaces trims to "" and takes the dialog branch below.
                String message = reportText.getText().toString();

                // An empty message is not sent and shows an explanatory dialog instead.
                if (message.trim().equals("")) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getResources().getString(R.string.report_title))
                            .setMessage(mContext.getResources().getString(R.string.report_empty))
                            .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                // The OK button only closes the dialog; nothing is sent.
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();
                } else {
                    String urlString = "http://backend.example//api/report/create";
                    String jsonString = null;

                    try {
                        // JSONObject.quote escapes the user input so it stays a valid JSON string
                        jsonString = "\"userId\":" + String.valueOf(memberID);
                        // Example: memberID 42 and the message Hi "you" give
                        // "userId":42,"message":"Hi \"you\"" before the braces are added.
                        jsonString = jsonString + ",\"message\":" + JSONObject.quote(message);

                        // The body is a single form field holding URL-encoded JSON, like the rating.
                        jsonString = "report=" + URLEncoder.encode("{" + jsonString + "}", "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Log.e("BewusstBesser", "UnsupportedEncodingException onClick reportSendButton: " + e);
                    }

                    // Each click creates a new task, because an AsyncTask can be executed only
                    // once; each click therefore sends its own request.
                    new PostRequestTask(mContext).execute(urlString, jsonString);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // the tab the detail tints
        int activId;
        // 1 gives naviList; -1, which is also the default when the extra is missing, gives
        // naviMap; any other value gives naviList2.
        if (selected_profile_tabbar == 1) {
            activId = R.id.naviList;
        } else if (selected_profile_tabbar == -1) {
            activId = R.id.naviMap;
        } else {
            activId = R.id.naviList2;
        }

        // The active button gets a main-colour icon and text. The others only get a grey icon (the
        // top compound drawable, index 1), and their text colour stays as it was.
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

    /**
     * Back to the detail of the reported member, on the tab it was opened from.
     */
    private void openProfileDetail() {
        // A new detail is started with the same id and tab code, and this activity finishes so
        // that back from the detail does not reopen the report form.
        Intent intent = new Intent(ReportActivity.this, ProfileDetailActivity.class);
        intent.putExtra("extra_memberID", memberID);
        intent.putExtra("extra_profiletabbar", selected_profile_tabbar);
        startActivity(intent);
        finish();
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
        // Global.HAVE_TWO_TABBAR is set.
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
            // As above, with the extra 2 for the second list tab.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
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

    /**
     * Send Report Request to Server Async
     */
    private class PostRequestTask extends AsyncTask<Object, Void, String> {
        /**
         * Hides the outer mContext; the caller passes the same activity.
         */
        Context mContext;

        public PostRequestTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(Object... params) {
            // The parameters arrive in the order execute received them: the URL first, then the
            // form body.
            String urlString = (String) params[0];
            String data = (String) params[1];

            String response = "";
            try {
                // Any exception thrown by the helper is only logged, and response stays "", which
                // onPostExecute treats as failure.
                response = HTTPHelper.postStringFromURL(urlString, data);
            } catch (Exception e) {
                Log.e("BewusstBesser", "PostRequestTask Exception: " + e.getMessage());
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed request yields "" and shows the error message.
            if (result != null && result.contains("success")) {
                // The check is a plain substring test: any response text containing "success"
                // counts as success.
                CharSequence successMsg = mContext.getResources().getString(R.string.report_success);
                Toast toast = Toast.makeText(mContext, successMsg, Toast.LENGTH_LONG);
                toast.show();

                // Only success leaves the screen; on error the form stays open with the typed
                // message intact.
                openProfileDetail();
            } else {
                CharSequence errorMsg = mContext.getResources().getString(R.string.report_error);
                Toast toast = Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
}
