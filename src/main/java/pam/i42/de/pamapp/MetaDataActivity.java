/*
 * Shows a member's metadata HTML from the "extra_metadata_text" extra in a WebView. The back
 * button starts ProfileDetailActivity again for the id from "extra_memberID", which is 0 if the
 * extra is absent. The tab bar callbacks open the map, news, list, search and suggestion screens,
 * and the imprint entry does nothing.
 */
package pam.i42.de.pamapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import pam.i42.de.pamapp.fragment.TabbarFragment;

public class MetaDataActivity extends Activity implements TabbarFragment.OnItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_metadata);

        final Button backBtn = (Button) findViewById(R.id.headerBackButton);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MetaDataActivity.this , ProfileDetailActivity.class);
                // The back button starts a new ProfileDetailActivity instead of finishing this
                // one, forwarding the member id so the same profile opens again.
                intent.putExtra("extra_memberID", getIntent().getIntExtra("extra_memberID", 0));
                startActivity(intent);

            }
        });

        String metadataText = getIntent().getStringExtra("extra_metadata_text");
        Log.e("SampleApp", metadataText);

        WebView webView = (WebView) findViewById(R.id.webviewMetadata);
        // The HTML is loaded as text/html in UTF-8 with a base URL, so relative links in the text
        // resolve against it; the history URL is null.
        webView.loadDataWithBaseURL("http://app.example/", metadataText, "text/html", "UTF-8", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Left empty, so choosing the imprint tab on this screen has no effect.
     */
    @Override
    public void onImprintItemSelected() {
    }

    @Override
    public void onMapItemSelected() {
        // open the map
        Intent intent = new Intent(this, MapsActivity.class);
        startActivity(intent);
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
        if("SAMPLEAPP".equals("POWERAPP")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // As on the map screen, the list entries differ only in extra_profiletabbar: 1 here and 2
        // in onList2ItemSelected.
        intent.putExtra("extra_profiletabbar", 1);
        startActivity(intent);
    }

    @Override
    public void onList2ItemSelected() {
        // open the list
        Intent intent = new Intent(this, ProfileListActivity.class);
        if("SAMPLEAPP".equals("POWERAPP")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("extra_profiletabbar", 2);
        startActivity(intent);
    }

    @Override
    public void onSearchItemSelected() {
        //open the search
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSuggestionItemSelected() {
        //open the suggestion form
        Intent intent = new Intent(this, SuggestionActivity.class);
        startActivity(intent);
    }
}
