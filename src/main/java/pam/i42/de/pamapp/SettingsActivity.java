/*
 * Runs the settings screen, where a sync button first asks the server how many new entries exist,
 * then syncs, asks the user first, or reports that nothing is new, while the tab bar callbacks
 * open the other screens. onCreate takes the database helper from DatabaseManager and wires the
 * button. A click reads the link of the "Member" sync metadata row and hands the URL to
 * GetRequestTask. Its doInBackground fetches the count off the main thread, and its onPostExecute
 * picks the outcome back on the main thread. Every sync goes through startSync, which passes the
 * shared databaseHelper and this activity to a SynchronizerTask.
 */
package pam.i42.de.pamapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.util.List;

import pam.i42.de.pamapp.fragment.TabbarFragment;
import pam.i42.de.pamapp.model.base.DatabaseHelper;
import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.model.base.om.SyncMetaData;
import pam.i42.de.pamapp.model.om.Page;
import pam.i42.de.pamapp.synchronization.SynchronizerTask;
import pam.i42.de.pamapp.util.Global;
import pam.i42.de.pamapp.synchronization.SynchronizerHelper;

/**
 * Serves as the listener for TabbarFragment's item callbacks. Each handler starts another activity
 * with startActivity and does not finish this one, so the settings screen stays on the back stack.
 */
public class SettingsActivity extends Activity implements TabbarFragment.OnItemSelectedListener{
    /**
     * Stays null until onCreate assigns it. startSync passes it to the SynchronizerTask, so a sync
     * must not start before onCreate has run.
     */
    protected DatabaseHelper databaseHelper = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        /**
         * DatabaseManager initialisieren
         * dieser wird für die Datenbank-Anbindung verwendet
         */
        DatabaseManager.init(this);

        // The helper is taken only after init(this) has been called with this activity. The same
        // instance is later handed to the sync task.
        databaseHelper = DatabaseManager.getInstance().getHelper();

        // The click path builds the count URL from the database and never syncs directly. The
        // decision to sync waits until GetRequestTask has the server's answer.
        Button button_sync = (Button) findViewById(R.id.button_sync);
        button_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * Anzahl neuer Einträge vom Server abfragen, danach ggf. 'Alert'.
                 */
                SyncMetaData syncMetaDataMember = databaseHelper.getSyncMetaDataDao().findOneBy("display_name", "Member");
                String urlAddon = "/0/1";
                // wird für Bettbike als Konfig-Parameter verwendet
                if ("BEWUSSTBESSER".equals("BETTBIKE")) {
                    urlAddon = "/0/1";
                }
                // The link stored on the "Member" sync metadata row plus "/0/1" is the endpoint
                // that answers with the count of new entries as plain text. onPostExecute parses
                // that text as an integer.
                String urlString = syncMetaDataMember.getLink() + urlAddon;
                // Passes the activity as the task's context, so onPostExecute can build dialogs on
                // it and call the activity's startSync. execute runs doInBackground on a
                // background thread and onPostExecute on the main thread.
                new GetRequestTask(SettingsActivity.this).execute(urlString);
            }
        });

        if ("BEWUSSTBESSER".equals("BETTBIKE")) {
            Button settingBtn = (Button) findViewById(R.id.settingBtn);
            settingBtn.setVisibility(View.GONE);
        }

        if ("BEWUSSTBESSER".equals("VARTA")) {
            // ausblenden der Buttons
            Button settingBtn = (Button) findViewById(R.id.settingBtn);
            settingBtn.setVisibility(View.GONE);

            // einblenden des Webviews
            WebView webviewSetting = (WebView) findViewById(R.id.webviewSetting);
            webviewSetting.setVisibility(View.VISIBLE);

            /**
             * Impressum aus der Db holen und anzeigen.
             */
            List<Page> pageList;
            pageList = DatabaseManager.getInstance().getHelper().getPageDao().findBy("type", "imprint");

            for (Page page :
                    pageList) {

                String imprintText = "";
                Resources res = getResources();
                int mainColorInt = res.getColor(R.color.mainColor);
                String mainColor = String.format("#%06X", (0xFFFFFF & mainColorInt));
                int darkGreyColorInt = res.getColor(R.color.darkgreyColor);
                String darkGrey = String.format("#%06X", (0xFFFFFF & darkGreyColorInt));

                if (page.getTitle().indexOf("Impressum") != -1) {
                    imprintText = "<div><h1 style='color:" + mainColor + "'>Impressum</h1></div>";
                }

                String fontFace = "";
                if (!"BEWUSSTBESSER".equals("BETTBIKE")) {
                    // css special font from assets folder
                    fontFace = "@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/RotisSansSerif.TTF\")}";
                }

                String aStyle = "a{color:" + mainColor + ";}"; // link/url
                String h1Style = "h1{font-size:35px;margin-bottom:0px;font-family:MyFont;font-weight:bold;}"; // h1 überschrift
                String h4Style = "h4{font-size:25px;margin-bottom:10px;font-family:MyFont;font-weight:bold;}"; // h4 überschrift Telefon, Fax, Email
                String pStyle = "p{margin-bottom:0px;margin-top:0px;font-family:MyFont;font-size:19px;}"; // p allgemeine schriftart

                // css zusammensetzen
                String cssStyle = "<style type=\"text/css\">" +
                        fontFace +
                        "body {color:" + darkGrey + ";font-family: MyFont;padding:5 5 5 5;}" +
                        aStyle +
                        h1Style +
                        h4Style +
                        pStyle +
                        "</style>";

                // html zusammensetzen
                String htmlStart = "<html><head>"+cssStyle+"</head><body>";
                String htmlEnd = "</body></html>";

                String myHtmlString = htmlStart + imprintText + page.getContent() + htmlEnd;

                webviewSetting.loadDataWithBaseURL(null, myHtmlString, "text/html", "UTF-8", null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * der 'map'-Button bekommt die Hauptfarbe
         * und die anderen werden analog dem Android design 'disabled'
         */
        Button naviActivBtn = (Button)findViewById(R.id.naviMap);
        // Assumes the button has a top compound drawable. getCompoundDrawables puts null in any
        // empty slot, and setColorFilter would then throw. SRC_IN paints the icon's visible pixels
        // in mainColor and keeps its transparency.
        Drawable icon = naviActivBtn.getCompoundDrawables()[1]; // 0 = left, 1 = top, 2 = right
        icon.setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_IN);
        // Only the highlighted button also gets a new text colour. The greyed buttons below have
        // only their icons tinted.
        naviActivBtn.setTextColor(getResources().getColor(R.color.mainColor));

        // Uses the same top-drawable index as above, but tints with darkgreyColor to mark this tab
        // as not the current one.
        Button naviInactivBtn = (Button)findViewById(R.id.naviImprint);
        icon = naviInactivBtn.getCompoundDrawables()[1]; // 0 = left, 1 = top, 2 = right
        icon.setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);

        Button navi2InactivBtn = (Button)findViewById(R.id.naviList);
        icon = navi2InactivBtn.getCompoundDrawables()[1]; // 0 = left, 1 = top, 2 = right
        icon.setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);

        // bei bettbike ein weiterer Button zu inaktivieren
        if ("BEWUSSTBESSER".equals("BETTBIKE")) {
            Button navi3InactivBtn = (Button) findViewById(R.id.naviSearch);
            icon = navi3InactivBtn.getCompoundDrawables()[1]; // 0 = left, 1 = top, 2 = right
            icon.setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onImprintItemSelected() {
        // No flags or extras are set, so ImprintActivity is pushed on top of this screen.
        Intent intent = new Intent(SettingsActivity.this, ImprintActivity.class);

        startActivity(intent);
    }
    @Override
    public void onMapItemSelected() {
        Intent intent = new Intent(SettingsActivity.this, MapsActivity.class);
        startActivity(intent);
    }
    @Override
    public void onNewsItemSelected() {
        Intent intent = new Intent(SettingsActivity.this, NewsActivity.class);

        startActivity(intent);
    }
    @Override
    public void onListItemSelected() {
        // onListItemSelected and onList2ItemSelected build the same intent and differ only in the
        // "extra_profiletabbar" value, 1 here and 2 below. That value tells ProfileListActivity
        // which list tab was chosen.
        Intent intent = new Intent(SettingsActivity.this, ProfileListActivity.class);
        if ("BEWUSSTBESSER".equals("VARTA") || Global.HAVE_TWO_TABBAR) {
            // make the activity clear. When it starts, we start clean
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // just list item
        intent.putExtra("extra_profiletabbar", 1);

        startActivity(intent);
    }

    @Override
    public void onList2ItemSelected() {
        Intent intent = new Intent(SettingsActivity.this, ProfileListActivity.class);
        if ("BEWUSSTBESSER".equals("VARTA") || Global.HAVE_TWO_TABBAR) {
            // make the activity clear. When it starts, we start clean
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // The value 2 sets this entry apart from onListItemSelected, which sends 1.
        intent.putExtra("extra_profiletabbar", 2);

        startActivity(intent);
    }

    @Override
    public void onSuggestionItemSelected() {
        Intent intent = new Intent(SettingsActivity.this, SuggestionActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSearchItemSelected() {
        Intent intent = new Intent(SettingsActivity.this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Each call creates a new SynchronizerTask, because an AsyncTask instance can be executed only
     * once. Every setter runs before execute, so the task has its helper and activity before it
     * starts.
     */
    protected void startSync() {
        SynchronizerTask syncTask = new SynchronizerTask();
        syncTask.setContextFile(null);
        syncTask.setDatabaseHelper(databaseHelper);
        syncTask.setActivity(this);
        syncTask.execute();
    }

    /**
     * Being a non-static inner class, it keeps a reference to the enclosing activity. That is how
     * onPostExecute can call startSync without going through mContext.
     */
    private class GetRequestTask extends AsyncTask<Object, Void, String> {

        Context mContext = null;
        /**
         * The context is used only in onPostExecute, for string resources and as the owner of the
         * AlertDialogs. Those dialogs need an activity, which is what the sync button passes.
         */
        public GetRequestTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Object... params) {
            // Reads only the first parameter and casts it to String. The sync button is the only
            // caller, and it passes exactly one URL string.
            String urlString = (String) params[0];
            // This empty string is what gets returned when the request throws, because the catch
            // only logs. onPostExecute reads it as no new data.
            String response = "";

            try {
                //Service-Call zur Synchronisierung
                response = SynchronizerHelper.getStringFromURL(urlString);
            } catch (Exception e) {
                // Only logs the failure, so the method still returns normally and onPostExecute
                // always runs, with the empty default.
                Log.e("BewusstBesser", "PostRequestTask Exception: " + e.getMessage());
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the dialogs and startSync below may touch the UI.
            super.onPostExecute(result);
            int numberOfNewProfiles;
            // besonderheit, falls VARTA
            if ("BEWUSSTBESSER".equals("VARTA")) {
                numberOfNewProfiles = 1;
            } else {
                try {
                    // Both null and text that is not a number become 0. For example, the empty
                    // string from a failed request makes Integer.valueOf throw
                    // NumberFormatException and lands in the catch. " 150\n" is trimmed to 150.
                    // "5" gives 5, which starts a sync without a dialog.
                    numberOfNewProfiles = result == null ? 0 : Integer.valueOf(result.trim());
                } catch (NumberFormatException ex) {
                    // failed request, treat as no new data
                    numberOfNewProfiles = 0;
                }
            }

            // Wenn auf dem Server mehr als 100 neue Einträge vorhanden sind, dann frage den
            // User eine Alert-Box, ob er es wirklich machen will
            if (numberOfNewProfiles > 100) {

                // The raw result string, not the parsed number, is inserted into the message. A
                // reply of "150" shows 150 in the alert text.
                String sync_alert_msg = mContext.getString(R.string.sync_alert_msg, result);
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.sync_alert_title))
                        .setMessage(sync_alert_msg)

                        .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Confirming starts the sync. Cancelling closes the dialog, and
                                // nothing syncs until the button is pressed again.
                                startSync();
                            }
                        })

                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();
                //Ende Alert
            } else if (numberOfNewProfiles == 0) {
                // This branch covers a server count of 0 as well as a failed request or unreadable
                // reply, since all of them parse to 0. The user sees the same no-data message in
                // each case, and no sync starts.
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.sync_alert_title))
                        .setMessage(mContext.getResources().getString(R.string.sync_no_data))

                        .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // Tapping OK only closes the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();
            } else {
                // sync starten
                startSync();
            }

        }

    }

}
