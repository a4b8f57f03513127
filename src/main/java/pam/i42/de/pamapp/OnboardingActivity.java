/*
 * Shows either the full or the small onboarding text and, when its button is pressed, hands over
 * to the map. Which version it shows depends on a flag in the app's shared preferences. The button
 * runs finishOnboarding, which writes the flags and the launch time that the next start reads,
 * starts the map and closes this screen. onCreate loads the preferences field that
 * finishOnboarding writes through, so it must run first. The tab bar methods navigate as on the
 * other screens, with the map tab tinted.
 */
package pam.i42.de.pamapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

import pam.i42.de.pamapp.fragment.TabbarFragment;
import pam.i42.de.pamapp.util.Global;

/**
 * Onboarding, started by SplashScreen: the full one on the first start, the small one when
 * SplashScreen has set "show_onboardingscreen_small". Its button stores that the onboarding was
 * shown and opens the map.
 */
public class OnboardingActivity extends Activity implements TabbarFragment.OnItemSelectedListener {

    /**
     * Assigned in onCreate; finishOnboarding uses it, so that method must not run before onCreate.
     */
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding);

        preferences = getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE);
        // The default is false: when the flag was never written, as on the very first start, the
        // full texts are shown.
        boolean showSmallOnboarding = preferences.getBoolean("show_onboardingscreen_small", false);

        TextView onboardingTitle = (TextView) findViewById(R.id.onboardingTitle);
        TextView onboardingText = (TextView) findViewById(R.id.onboardingText);

        if (showSmallOnboarding) {
            onboardingTitle.setText(getResources().getString(R.string.onboarding_small_title));
            onboardingText.setText(getResources().getString(R.string.onboarding_small_text));
        } else {
            onboardingTitle.setText(getResources().getString(R.string.onboarding_title));
            onboardingText.setText(getResources().getString(R.string.onboarding_text));
        }

        Button onboardingButton = (Button) findViewById(R.id.onboardingButton);
        // The button label is the same for both versions; only the title and the body text differ.
        onboardingButton.setText(getResources().getString(R.string.onboarding_button));
        onboardingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnboarding();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // the onboarding leads to the map
        int activId = R.id.naviMap;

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
     * Stores what SplashScreen reads on the next start (onboarding shown, no small onboarding
     * pending, the time the next small onboarding is counted from), opens the map and closes.
     */
    private void finishOnboarding() {
        SharedPreferences.Editor editor = preferences.edit();
        // Whichever version was shown, the small flag is cleared here, so the small onboarding
        // does not reappear until it is set again.
        editor.putBoolean("show_onboardingscreen", true);
        editor.putBoolean("show_onboardingscreen_small", false);
        // Stored as milliseconds since the Unix epoch, the value Date.getTime returns.
        editor.putLong("last_launch_time", new Date().getTime());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so a read right after this already sees the new values.
        editor.apply();

        Intent intent = new Intent(OnboardingActivity.this, MapsActivity.class);
        // The map is started before finish, so back from the map does not return to the
        // onboarding.
        startActivity(intent);

        // close this activity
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
        // The constant string comparison is false, so FLAG_ACTIVITY_CLEAR_TASK depends only on
        // Global.HAVE_TWO_TABBAR.
        if ("BEWUSSTBESSER".equals("VARTA") || Global.HAVE_TWO_TABBAR) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("extra_profiletabbar", 1);
        startActivity(intent);
    }

    @Override
    public void onList2ItemSelected() {
        Intent intent = new Intent(this, ProfileListActivity.class);
        // As above, with the extra 2 for the second list tab.
        if ("BEWUSSTBESSER".equals("VARTA") || Global.HAVE_TWO_TABBAR) {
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
}
