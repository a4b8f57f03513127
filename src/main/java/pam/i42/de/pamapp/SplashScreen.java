package pam.i42.de.pamapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

import pam.i42.de.pamapp.model.base.DatabaseHelper;
import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.model.om.Category;
import pam.i42.de.pamapp.model.om.Keyword;
import pam.i42.de.pamapp.synchronization.SynchronizerTask;
import pam.i42.de.pamapp.util.Global;

/**
 * Launch screen. On the first start it creates the database and enables every filter. Otherwise it
 * syncs the existing database. After the delay it opens onboarding or the map and closes itself.
 */
public class SplashScreen extends Activity {

    //Using Handler for time delay
    //Setting time for delay
    private static int SPLASH_TIME_OUT = 3000;
    private final Handler handler = new Handler();

    protected DatabaseHelper databaseHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        /**
         * DatabaseManager initialisieren
         * dieser wird für die Datenbank-Anbindung verwendet
         */
        DatabaseManager.init(this);

        databaseHelper = DatabaseManager.getInstance().getHelper();

        /**
         * Sharedpreferences current instance
         */
        final SharedPreferences sharedPreferences = getSharedPreferences("BewusstBesser",
                Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = sharedPreferences.edit();

        // Sync only runs when a database already existed. On the first start the app works with
        // the data from createDataBase().
        if (!databaseHelper.checkDataBase()) {

            try {
                databaseHelper.createDataBase();

                try {
                    databaseHelper.openDataBase();

                    if (!"BEWUSSTBESSER".equals("BETTBIKE")) {

                        // alle Keywords standardmäßig aktivieren
                        if (!"BEWUSSTBESSER".equals("HALALO")) {
                            List<Keyword> keywordList = databaseHelper.getKeywordDao().findAll();

                            for (Keyword keyword :
                                    keywordList) {

                                // One preference per row, for example id 7 gives "keyword_7".
                                // Every row starts as enabled (true).
                                String sharedString = "keyword_" + String.valueOf(keyword.getId());

                                editor.putBoolean(sharedString, true);
                                // apply() writes asynchronously. The same editor is reused, so
                                // each call persists everything put so far.
                                editor.apply();
                            }
                        }

                        // alle Kategorien standardmäßig aktivieren
                        List<Category> categoryList = databaseHelper.getCategoryDao().findAll();

                        for (Category category :
                                categoryList) {

                            String sharedString = "category_" + String.valueOf(category.getId());

                            editor.putBoolean(sharedString, true);
                            editor.apply();
                        }
                    }
                } catch (SQLException sqle) {
                    // Only logged. Some filter flags may be missing, and startup continues to the
                    // timer.
                    sqle.printStackTrace();
                }
            } catch (IOException mIOException) {
                Log.e("BewusstBesser", mIOException.toString() + "  UnableToCreateDatabase");
                // Without a database the app cannot run, so this Error ends it instead of
                // continuing.
                throw new Error("UnableToCreateDatabase");
            }
        } else {
            // Datenbank vorhanden: synchronisieren
            if (!"BEWUSSTBESSER".equals("BETTBIKE")) {
                startSync();
            }
        }

        // Fires on the main thread after SPLASH_TIME_OUT (3000 ms), unless the splash is left first,
        // whether or not the sync has finished. The sync keeps running after the splash is closed.
        handler.postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer. This will be useful when you
             * want to show case your app logo / company
             */

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent i;

                if (Global.SHOW_ONBOARDING) {

                    boolean alreadyShowOnboardScreen = sharedPreferences.getBoolean("show_onboardingscreen", false);
                    Date dateNow = new Date();
                    // With no stored time the default 0 is the epoch, so after adding the weeks
                    // the date is still in 1970 and dateNow.after() is true.
                    Date lastLaunchDate = new Date(sharedPreferences.getLong("last_launch_time", 0));
                    // For example, a stored launch at time t with SMALL_ONBOARDING_TIME of 4 shows
                    // the small onboarding once now is later than t plus 4 weeks.
                    lastLaunchDate = DateUtils.addWeeks(lastLaunchDate, Global.SMALL_ONBOARDING_TIME);

                    if (alreadyShowOnboardScreen) {
                        i = new Intent(SplashScreen.this, MapsActivity.class);
                        if (Global.SHOW_ONBOARDING_SMALL && dateNow.after(lastLaunchDate)) {
                            // The flag is stored before OnboardingActivity starts, so that
                            // activity can read it on launch.
                            editor.putBoolean("show_onboardingscreen_small", true);
                            editor.apply();
                            i = new Intent(SplashScreen.this, OnboardingActivity.class);
                        }
                    } else {
                        i = new Intent(SplashScreen.this, OnboardingActivity.class);
                    }

                } else {
                    i = new Intent(SplashScreen.this, MapsActivity.class);
                }
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the timer fires opens no next screen.
        handler.removeCallbacksAndMessages(null);
    }

    protected void startSync() {
        // sync starten
        SynchronizerTask syncTask = new SynchronizerTask();
        syncTask.setContextFile(null);
        syncTask.setActivity(this);
        syncTask.setDatabaseHelper(databaseHelper);
        syncTask.execute();
    }
}
