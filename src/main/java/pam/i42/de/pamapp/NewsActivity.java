/*
 * Lists the news stored in the local database, newest first, and leads to the screen for adding an
 * item. Each time the screen resumes, it reads all News rows through DatabaseManager, builds a new
 * ArrayAdapter over them and sets it as the list adapter, so an item added in AddNewsActivity
 * appears on return. A row shows the unescaped title as plain text and the unescaped content
 * rendered as HTML. The tab bar callbacks navigate to the other screens; the news entry does
 * nothing, since this screen is already showing.
 */
package pam.i42.de.pamapp;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.List;

import pam.i42.de.pamapp.fragment.TabbarFragment;
import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.model.om.News;
import pam.i42.de.pamapp.util.Global;

/**
 * Lists the news of the database, newest (highest id) first, and leads to AddNewsActivity.
 */
public class NewsActivity extends ListActivity implements TabbarFragment.OnItemSelectedListener {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // DB Setup Code
        DatabaseManager.init(mContext);

        setContentView(R.layout.activity_news);

        Button addNewsButton = (Button) findViewById(R.id.newsAddButton);
        addNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsActivity.this, AddNewsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // reload, a news item may have been added or synced meanwhile
        loadNews();

        // The news tab is always the tinted one on this screen.
        int activId = R.id.naviNews;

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

    private void loadNews() {
        // newest first: the backend gives every new news item the next id
        List<News> newsList = DatabaseManager.getInstance().getHelper().getNewsDao().findAllSortedBy("id", false);

        // A new adapter is built on every call and replaces the previous one, so the list reflects
        // the database at that moment rather than an older copy.
        ArrayAdapter<News> newsAdapter = new ArrayAdapter<News>(this, R.layout.news_list_item, newsList) {
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                View v = convertView;
                // A recycled row is reused as it is; both text fields are overwritten below, so no
                // text from an earlier item remains.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater) NewsActivity.this.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.news_list_item, parent, false);
                }

                News news = getItem(pos);

                // title and content are stored HTML-escaped, the content may hold HTML
                TextView titleView = (TextView) v.findViewById(R.id.newsTitle);
                titleView.setText(unescape(news.getTitle()));

                TextView contentView = (TextView) v.findViewById(R.id.newsContent);
                // Example: stored content "&lt;b&gt;Hi&lt;/b&gt;" unescapes to "<b>Hi</b>", which
                // Html.fromHtml renders as a bold "Hi". The title is not passed through fromHtml,
                // so any tags in it appear as literal text.
                contentView.setText(Html.fromHtml(unescape(news.getContent())));

                return v;
            }
        };

        setListAdapter(newsAdapter);
    }

    /**
     * A null value becomes "" so the TextView always receives text; otherwise unescapeHtml4 turns
     * entities such as "&amp;" back into "&".
     */
    private static String unescape(String text) {
        if (text == null) {
            return "";
        }
        return StringEscapeUtils.unescapeHtml4(text);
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
        // news are already open
    }

    @Override
    public void onListItemSelected() {
        Intent intent = new Intent(this, ProfileListActivity.class);
        // The constant string comparison is false, so the flag follows Global.HAVE_TWO_TABBAR
        // alone; the extra 1 picks the first list tab.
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
}
