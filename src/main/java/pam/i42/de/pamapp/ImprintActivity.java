/*
 * Shows the imprint text stored in the local database inside a WebView, and starts the matching
 * screen for each tab bar selection. onCreate fetches the pages of type imprint through
 * DatabaseManager and wraps each page's content in an HTML document. That document's inline CSS is
 * built from the app's colour resources. onResume then tints the tab bar icons: the imprint button
 * in the main colour and the others in dark grey.
 */
package pam.i42.de.pamapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import java.util.List;

import pam.i42.de.pamapp.fragment.TabbarFragment;
import pam.i42.de.pamapp.model.base.DatabaseHelper;
import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.model.om.Page;
import pam.i42.de.pamapp.util.Global;

public class ImprintActivity extends Activity implements TabbarFragment.OnItemSelectedListener{


    private Button naviActivBtn;
    protected DatabaseHelper databaseHelper = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imprint);
        loadImprint();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The imprint button gets icon and text in R.color.mainColor. The others only get their
        // top drawable, index 1, tinted dark grey, so each one must have such a drawable.
        naviActivBtn = (Button) findViewById(R.id.naviImprint);
        naviActivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_IN);
        naviActivBtn.setTextColor(getResources().getColor(R.color.mainColor));

        Button naviInactivBtn = (Button) findViewById(R.id.naviList);
        naviInactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);

        Button navi2InactivBtn = (Button) findViewById(R.id.naviMap);
        navi2InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);


        if("BEWUSSTBESSER".equals("BETTBIKE")) {
            Button navi3InactivBtn = (Button) findViewById(R.id.naviSearch);
            navi3InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        }

        // The first comparison is between equal literals, so this branch runs regardless of
        // Global.HAVE_NEWS, and the news button must exist in the layout.
        if("BEWUSSTBESSER".equals("BEWUSSTBESSER") || "BEWUSSTBESSER".equals("HALALO") || Global.HAVE_NEWS) {
            Button navi4InactivBtn = (Button) findViewById(R.id.naviNews);
            navi4InactivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.darkgreyColor), PorterDuff.Mode.SRC_IN);
        }
    }

    private void loadImprint () {

        // If no page has type imprint, the loop body never runs and nothing is loaded into the
        // WebView.
        List<Page> pageList = DatabaseManager.getInstance().getHelper().getPageDao().findBy("type", "imprint");

        // Each iteration loads a full document into the same WebView, replacing the previous one,
        // so with several imprint pages the last one in the list stays shown.
        for (Page page : pageList) {
            String imprintText = "";
            int mainColorInt = getResources().getColor(R.color.mainColor);
            // Masking with 0xFFFFFF drops the alpha byte so the value fits a CSS hex colour; for
            // example, 0xFF1A2B3C becomes #1A2B3C.
            String mainColor = String.format("#%06X", (0xFFFFFF & mainColorInt));
            int darkGreyColorInt = getResources().getColor(R.color.darkgreyColor);
            String darkGrey = String.format("#%06X", (0xFFFFFF & darkGreyColorInt));

            // The heading is added only when the page title contains Impressum; other pages show
            // only their stored content.
            if (page.getTitle().indexOf("Impressum") != -1)
                imprintText = "<div><h1 style='color:"+mainColor+"'>Impressum</h1></div>";

            if("BEWUSSTBESSER".equals("EIT"))
                imprintText = "<div><h1 style='color:"+mainColor+"'>imprint</h1></div>";

            WebView webView = (WebView) findViewById(R.id.webviewImprint);

            String fontFace = "";
            // The literals differ, so the negation holds and the font-face rule for the bundled
            // font asset is included; the body, h1, h4 and p rules all refer to this MyFont
            // family.
            if(!"BEWUSSTBESSER".equals("BETTBIKE"))
                fontFace = "@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/RotisSansSerif.TTF\")}";

            String aStyle = "a{color:" + mainColor + ";}";
            String h1Style = "h1{font-size:35px;margin-bottom:0px;font-family:MyFont;font-weight:bold;}";
            String h4Style = "h4{font-size:25px;margin-bottom:10px;font-family:MyFont;font-weight:bold;}";
            String pStyle = "p{margin-bottom:0px;margin-top:0px;font-family:MyFont;font-size:19px;}";

            String cssStyle = "<style type=\"text/css\">" + fontFace + "body {color:"+darkGrey+";font-family: MyFont;padding:5 5 5 5;}"+aStyle+h1Style+h4Style+pStyle+"</style>";
            String htmlStart = "<html><head>" + cssStyle + "</head><body>";
            String htmlEnd = "</body></html>";
            // The page content is inserted as raw HTML between the optional heading and the
            // closing tags.
            String myHtmlString = htmlStart + imprintText + page.getContent()+htmlEnd ;


            webView.loadDataWithBaseURL(null, myHtmlString, "text/html", "UTF-8", null);

        }
    }


    @Override
    public void onImprintItemSelected() {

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
        Intent intent = new Intent(this, SuggestionActivity.class);
        this.startActivity(intent);
    }

    @Override
    public void onSearchItemSelected() {
        Intent intent = new Intent(this, SearchActivity.class);
        this.startActivity(intent);
    }

    @Override
    public void onListItemSelected() {
        Intent intent = new Intent(this, ProfileListActivity.class);

        // These extras match the other screens' tab bar listeners: 1 here and 2 in
        // onList2ItemSelected, both opening ProfileListActivity.
        if (Global.HAVE_TWO_TABBAR) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intent.putExtra("extra_profiletabbar", 1);
        this.startActivity(intent);
    }

    @Override
    public void onList2ItemSelected() {
        Intent intent = new Intent(this, ProfileListActivity.class);

        if (Global.HAVE_TWO_TABBAR) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intent.putExtra("extra_profiletabbar", 2);
        this.startActivity(intent);
    }
}
