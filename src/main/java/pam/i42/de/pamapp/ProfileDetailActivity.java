/*
 * Shows the detail screen for one member read from the local database, chosen by the
 * "extra_memberID" intent extra. onCreate loads the member and its profile fields, fills a list
 * header with the title, star rating, image pager, gallery thumbnails and tags, then builds a list
 * of row maps for address, contact data, other fields, rating and report. A SimpleAdapter subclass
 * draws those rows, and the "key" value stored in each row decides both how getView draws it and
 * what the item click handler does: mail, call, open a web page or start a route. A submitted
 * rating is posted by PostRequestTask; on success the member id and rating are appended to a JSON
 * array in shared preferences, which onCreate reads back to show the rating as already given, and
 * the screen restarts after a synchronization. The "extra_profiletabbar" value travels with every
 * outgoing intent so back and tab navigation return to the tab the user came from.
 */
package pam.i42.de.pamapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pam.i42.de.pamapp.adapter.GalleryImageAdapter;
import pam.i42.de.pamapp.fragment.TabbarFragment;
import pam.i42.de.pamapp.indicator.CirclePageIndicator;
import pam.i42.de.pamapp.indicator.PageIndicator;
import pam.i42.de.pamapp.model.base.DatabaseHelper;
import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.model.om.Category;
import pam.i42.de.pamapp.model.om.Keyword;
import pam.i42.de.pamapp.model.om.Member;
import pam.i42.de.pamapp.model.om.MemberHasImages;
import pam.i42.de.pamapp.model.om.MemberHasKeywords;
import pam.i42.de.pamapp.model.om.ProfileField;
import pam.i42.de.pamapp.synchronization.SynchronizerTask;
import pam.i42.de.pamapp.util.Global;
import pam.i42.de.pamapp.synchronization.SynchronizerHelper;
import pam.i42.de.pamapp.util.HTTPHelper;
import pam.i42.de.pamapp.util.PamHelper;

/**
 * As a ListActivity it gets its list through getListView(), and TabbarFragment reports taps on its
 * tab items through the listener methods implemented further down.
 */
public class ProfileDetailActivity extends ListActivity implements TabbarFragment.OnItemSelectedListener {

    /**
     * Set to this in onCreate so the anonymous listeners and the inner AsyncTask classes can reach
     * the activity for dialogs, toasts and resources, where a bare "this" would mean the inner
     * object.
     */
    private Context mContext;
    /**
     * Loaded once in onCreate and read later by click handlers, the route builder and
     * PostRequestTask for the id and coordinates; it stays null when the intent carries no member
     * id, and then no list is built.
     */
    private Member memberValue;
    /**
     * The member's profile fields in the order the DAO returns them when sorted by the "sort"
     * column; onCreate walks this list several times and that order becomes the order of the
     * "other data" rows.
     */
    private List<ProfileField> profileValue;
    /**
     * The app's private preferences file, holding the stored position as "lat"/"lon" floats and
     * the submitted ratings as a JSON array string under "rating_profile".
     */
    SharedPreferences preferences;
    /**
     * Created once in onCreate and reused by PostRequestTask to write the updated rating array.
     */
    SharedPreferences.Editor editor;
    /**
     * Assigned only when a member id is present; getRatingView reads it to find the rating row
     * among the visible children.
     */
    ListView lv;
    /**
     * The three round thumbnails in the header; they are loaded and shown only for premium members
     * and hidden otherwise.
     */
    private CircularImageView galleryImageView1;
    private CircularImageView galleryImageView2;
    private CircularImageView galleryImageView3;
    /**
     * naviActivBtn is the tab button coloured as active, chosen from selected_profile_tabbar;
     * backBtn is the header back button.
     */
    private Button naviActivBtn, backBtn;
    /**
     * Tab the screen was opened from: -1 (also the default when the extra is missing) means the
     * map, 1 and 2 the two list tabs. It is forwarded in every intent so the target screen can
     * restore the same tab.
     */
    private int selected_profile_tabbar;
    /**
     * Built from the stored preferences in onCreate; it is 0,0 when nothing was stored. It is the
     * start point of routes and the centre of the distance check in clickRatingSmile.
     */
    private Location currentLocation;
    /**
     * JSON array text of the member's metadata entries; rows built from it store their array index
     * as value, and the click handler parses this string again to look the entry up by that index.
     */
    private String metaDataJsonString;
    private List<String> searchStringList = Arrays.asList("Unterkunftsart:",
            "Betten-Kapazität:", "Sanitäre Ausstattung (überwiegend):", "Gastronomie:", "Ruhetag Gastronomie:",
            "Serviceangebote im Zimmer:", "Serviceangebote im Haus:", "Serviceangebote auf dem Campingplatz:",
            "Sonstige Angebote:", "Preis pro Einzelzimmer:", "Preis pro Doppelzimmer:",
            "Preis Ferienwohnung/-haus:", "Preis p.P. in Gruppenunterkunft:", "Preis p.P. im eigenen Zelt:",
            "Preis für ein Zelt pro Nacht:", "Akzeptierte Kreditkarten:", "Anreisebahnhof:",
            "Lage des Hauses:", "Touristische Region:");

    /**
     * Database setup
     */
    protected DatabaseHelper databaseHelper = null;

    /**
     * View setup
     */
    private PageIndicator mIndicator;

    /**
     * Builds the whole screen in one pass: header, row data, adapter and click handling. Without
     * an "extra_memberID" extra only the navigation header, back button and location are set up
     * and the list stays empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so code inside anonymous classes created below can still reach the activity.
        mContext = this;

        // DB Setup Code
        DatabaseManager.init(mContext);
        // init must run before getInstance; the helper is also kept in a field because the
        // synchronization started after a successful rating needs it.
        this.databaseHelper = DatabaseManager.getInstance().getHelper();

        // Create Layout
        setContentView(R.layout.activity_profile_detail);

        // From which Activity do Intent start?
        Intent mIntent = getIntent();
        // The -1 default makes a start without this extra behave like a start from the map tab.
        selected_profile_tabbar = mIntent.getIntExtra("extra_profiletabbar", -1);

        backBtn = (Button) findViewById(R.id.headerBackButton);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not finish this screen but starts the origin screen again: the map for
                // -1, otherwise the profile list with the same tab number so it reopens on the
                // right tab.
                if (selected_profile_tabbar == -1) {
                    Intent intent = new Intent(ProfileDetailActivity.this, MapsActivity.class);
                    intent.putExtra("extra_profiletabbar", selected_profile_tabbar);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ProfileDetailActivity.this, ProfileListActivity.class);
                    intent.putExtra("extra_profiletabbar", selected_profile_tabbar);
                    startActivity(intent);
                }
            }
        });

        // Set Navi Button
        if (selected_profile_tabbar == 1) {
            // Maps the origin tab to the button shown as active: 1 picks naviList, -1 picks
            // naviMap, and any other value, including 2, picks naviList2.
            naviActivBtn = (Button) findViewById(R.id.naviList);
        } else if(selected_profile_tabbar == -1) {
            naviActivBtn = (Button) findViewById(R.id.naviMap);
        } else {
            naviActivBtn = (Button) findViewById(R.id.naviList2);
        }

        //fills the imageView with a color
        naviActivBtn.getCompoundDrawables()[1].setColorFilter(getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_IN);
        // The line above tints the top compound drawable (index 1 of left, top, right, bottom)
        // with SRC_IN, which keeps the icon's shape but replaces its colour; the text gets the
        // same main colour so the button reads as the current tab.
        naviActivBtn.setTextColor(getResources().getColor(R.color.mainColor));

        // Null when the activity was started without any extras; the null check further down then
        // skips all member content.
        Bundle bundle = getIntent().getExtras();

        // Get Preferences
        preferences = getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // Get LatLon from Preferences
        double currentLon = preferences.getFloat("lon", 0);
        // Coordinates are stored as floats and widened to double here; with no stored position
        // both default to 0, giving a location of 0,0.
        double currentLat = preferences.getFloat("lat", 0);

        // The provider string is only a label; the Location object serves as a plain
        // latitude/longitude holder for the route URL and the radius query.
        currentLocation = new Location("currentLatLon");
        currentLocation.setLongitude(currentLon);
        currentLocation.setLatitude(currentLat);

        if (bundle != null) {
            // All list and header content is built only inside this branch, so a bundle without
            // this key yields an empty screen.
            if (bundle.containsKey("extra_memberID")) {
                // Find Profile Data
                final Integer memberID = bundle.getInt("extra_memberID");
                lv = getListView();

                // memberValue is dereferenced right after this lookup, so the id passed in must
                // exist in the member table.
                memberValue = DatabaseManager.getInstance().getHelper().getMemberDao().findOneBy("id", memberID);
                // Fields are fetched by member id and sorted by the "sort" column; that order
                // decides the order of the generic detail rows added later.
                profileValue = DatabaseManager.getInstance().getHelper().getProfileFieldDao().findBySortedBy("memberID", memberID, "sort", true);

                // Fill in the Header Data
                LayoutInflater layoutInflater = this.getLayoutInflater();
                // Inflating with lv as parent but without attaching lets the header get list
                // layout params; addHeaderView with isSelectable false makes the header row not
                // clickable, so only the data rows reach the item click handler.
                View header = layoutInflater.inflate(R.layout.profile_detail_header, lv, false);
                lv.addHeaderView(header, null, false);

                String headerText = memberValue.getHeader();
                // Falls back to the subheader when the header is empty, e.g. header "" and
                // subheader "Guest house" shows "Guest house" as the title.
                if (headerText.equals("")) {
                    headerText = memberValue.getSubheader();
                }

                TextView headline = (TextView) header.findViewById(R.id.profileHeader);
                headline.setText(headerText);
                RatingBar ratingBar = (RatingBar) header.findViewById(R.id.ratingBar);
                // The stored rating is cut to a whole number before display, so 3.7 shows as 3
                // stars.
                ratingBar.setRating(memberValue.getRating().intValue());

        /*
         * Set image data
         */
                ViewPager viewPager = (ViewPager) header.findViewById(R.id.imagePager);
                // URLs collected here feed the image pager in the header; if none are collected
                // the pager area is hidden below.
                ArrayList<String> imageUrls = new ArrayList<String>();

                // The app variant is fixed to BEWUSSTBESSER
                if ("BEWUSSTBESSER".equals("BETTBIKE")) {
                    if (!memberValue.getImage1().equals("")) {
                        imageUrls.add(memberValue.getImage1());
                    }

                    if (!memberValue.getImage2().equals("")) {
                        imageUrls.add(memberValue.getImage2());
                    }
                }

                if ("BEWUSSTBESSER".equals("BEWUSSTBESSER")) {
                    // In the active variant only members with premium greater than 0 get a pager
                    // image, and that image is their avatar URL.
                    if (memberValue.getPremium() > 0){
                        imageUrls.add(memberValue.getAvatar());
                    }
                }

                // If App Varta use MemberHasMediaTable
                if ("BEWUSSTBESSER".equals("VARTA")) {
                    List<MemberHasImages> memberHasImageList = DatabaseManager.getInstance().getHelper().getMemberHasImagesDao().findBy("memberID", memberValue.getId());

                    for (MemberHasImages memberHasImages : memberHasImageList) {
                        imageUrls.add(memberHasImages.getImageURL());
                    }
                }

                // An empty URL list hides the whole pager container instead of showing an empty
                // pager.
                if (!imageUrls.isEmpty()) {
                    GalleryImageAdapter adapter = new GalleryImageAdapter(this, imageUrls);
                    adapter.instantiateItem(viewPager, 0);

                    if ("BEWUSSTBESSER".equals("VARTA")) {
                        for (int i = 1; i < imageUrls.size(); i++) {
                            adapter.instantiateItem(viewPager, i);
                        }
                    } else if (!"BEWUSSTBESSER".equals("BEWUSSTBESSER")) {
                        if (!memberValue.getImage2().equals("")) {
                            adapter.instantiateItem(viewPager, 1);
                        }
                    }

                    // The indicator is bound only after the pager has its adapter, and it is
                    // looked up only in this branch, so mIndicator stays null when no images
                    // exist.
                    viewPager.setAdapter(adapter);

                    mIndicator = (CirclePageIndicator) header.findViewById(R.id.indicator);
                    mIndicator.setViewPager(viewPager);
                } else {
                    View imagePagerView = header.findViewById(R.id.imagePagerView);
                    imagePagerView.setVisibility(View.GONE);
                }

        /*
         *Set profile icons
         */
                if ("BEWUSSTBESSER".equals("BEWUSSTBESSER") || "BEWUSSTBESSER".equals("BKK") || "BEWUSSTBESSER".equals("HALALO")) {
                    if ("BEWUSSTBESSER".equals("BEWUSSTBESSER")) {
                        // All three thumbnails are looked up whether or not the member is premium,
                        // since the non-premium branch needs them to hide the views.
                        galleryImageView1 = (CircularImageView) header.findViewById(R.id.galleryImage1);
                        galleryImageView2 = (CircularImageView) header.findViewById(R.id.galleryImage2);
                        galleryImageView3 = (CircularImageView) header.findViewById(R.id.galleryImage3);

                        if (memberValue.getPremium() > 0){
                            // Each thumbnail downloads its own image on a background thread; a
                            // failed or empty URL ends with the default image, as handled in
                            // DownloadGalleryImageTask.
                            new DownloadGalleryImageTask(this, galleryImageView1).execute(memberValue.getImage1());
                            new DownloadGalleryImageTask(this, galleryImageView2).execute(memberValue.getImage2());
                            new DownloadGalleryImageTask(this, galleryImageView3).execute(memberValue.getImage3());

                            // Only the first thumbnail opens the gallery. It passes the URLs that
                            // contain ".jpg" in the order image1, image2, image3, so image1
                            // "a.jpg", image2 "" and image3 "c.jpg" give ["a.jpg", "c.jpg"];
                            // member id and tab go along so the gallery can link back.
                            galleryImageView1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ArrayList<String> galleryUrls = new ArrayList<String>();
                                    if (memberValue.getImage1().contains(".jpg")) {
                                        galleryUrls.add(memberValue.getImage1());
                                    }
                                    if (memberValue.getImage2().contains(".jpg")) {
                                        galleryUrls.add(memberValue.getImage2());
                                    }
                                    if (memberValue.getImage3().contains(".jpg")) {
                                        galleryUrls.add(memberValue.getImage3());
                                    }

                                    Intent intent = new Intent(ProfileDetailActivity.this, GalleryPagerActivity.class);
                                    intent.putStringArrayListExtra("galleryUrls", galleryUrls);
                                    intent.putExtra("extra_memberID", memberID);
                                    intent.putExtra("extra_profiletabbar", selected_profile_tabbar);

                                    startActivity(intent);
                                }
                            });
                        } else {
                            // Non-premium members show no thumbnails at all, which also leaves
                            // them without the gallery click handler.
                            galleryImageView1.setVisibility(View.GONE);
                            galleryImageView2.setVisibility(View.GONE);
                            galleryImageView3.setVisibility(View.GONE);
                        }
                    }

                    PamHelper pamHelper = new PamHelper();
                    FlowLayout tagListLayout = (FlowLayout) header.findViewById(R.id.tag_list_layout);

                    // The category is looked up by the member's category id and dereferenced at
                    // once, so that category must exist in the local table.
                    Category categoryValue = DatabaseManager.getInstance().getHelper().getCategoryDao().findOneBy("id", memberValue.getCategory());

                    // Picks the tag colour by matching the category id against Global.MARKER2 to
                    // MARKER7; any id that matches none of them, including MARKER1, keeps marker1.
                    int color = R.color.marker1;
                    if (categoryValue.getId() == Global.MARKER2) {
                        color = R.color.marker2;
                    } else if (categoryValue.getId() == Global.MARKER3) {
                        color = R.color.marker3;
                    } else if (categoryValue.getId() == Global.MARKER4) {
                        color = R.color.marker4;
                    } else if (categoryValue.getId() == Global.MARKER5) {
                        color = R.color.marker5;
                    } else if (categoryValue.getId() == Global.MARKER6) {
                        color = R.color.marker6;
                    } else if (categoryValue.getId() == Global.MARKER7) {
                        color = R.color.marker7;
                    }

                    // The category tag is always the first tag in the flow layout, before the
                    // premium and keyword tags.
                    tagListLayout.addView(pamHelper.getTagTextView(this, categoryValue.getTitle(), color));

                    // In the active variant this block runs only for premium exactly 1: it adds
                    // the premium tag and then one tag per linked keyword, in the order
                    // getMemberHasKeywords returns them.
                    if (memberValue.getPremium() == 1 || "BEWUSSTBESSER".equals("HALALO")) {
                        if (memberValue.getPremium() == 1) {
                            tagListLayout.addView(pamHelper.getTagTextView(this, getString(R.string.premium), R.color.premium));
                        }

                        List<MemberHasKeywords> memberHasKeywordsList = memberValue.getMemberHasKeywords();
                        for (MemberHasKeywords memberHasKeyword : memberHasKeywordsList) {
                            // Each link is resolved to its keyword by id and its title is read
                            // directly, so every linked keyword id must exist in the keyword
                            // table.
                            Keyword keyword = DatabaseManager.getInstance().getHelper().getKeywordDao().findOneBy("id", memberHasKeyword.getKeywordID());
                            tagListLayout.addView(pamHelper.getTagTextView(this, keyword.getTitle(), R.color.mainColor));
                        }
                    }

                    // The number of ratings is shown only when greater than 0, wrapped in
                    // parentheses, e.g. a count of 12 shows "(12)" next to the stars.
                    if (memberValue.getRatingCount() > 0) {
                        TextView ratingCounter = (TextView) header.findViewById(R.id.sterneKind);
                        String ratingCounterString = "(" + String.valueOf(memberValue.getRatingCount())+ ")";
                        ratingCounter.setText(ratingCounterString);
                        ratingCounter.setVisibility(View.VISIBLE);
                    }
                }


                /*
                 * Set Varta tip icons
                 */
                if ("BEWUSSTBESSER".equals("VARTA")) {
                    List<MemberHasKeywords> memberHasKeywordsList = memberValue.getMemberHasKeywords();
                    LinearLayout vartaTipLayout = (LinearLayout) header.findViewById(R.id.profileVartaTipp);
                    ImageView serviceImageView = (ImageView) header.findViewById(R.id.vartatipp_service);
                    ImageView serviceStarImageView = (ImageView) header.findViewById(R.id.vartatipp_stern_service);
                    ImageView kitchenImageView = (ImageView) header.findViewById(R.id.vartatipp_kueche);
                    ImageView kitchenStarImageView = (ImageView) header.findViewById(R.id.vartatipp_stern_kueche);
                    ImageView ambienteImageView = (ImageView) header.findViewById(R.id.vartatipp_ambiente);
                    ImageView ambienteStarImageView = (ImageView) header.findViewById(R.id.vartatipp_stern_ambiente);

                    serviceImageView.setVisibility(View.GONE);
                    serviceStarImageView.setVisibility(View.GONE);
                    kitchenImageView.setVisibility(View.GONE);
                    kitchenStarImageView.setVisibility(View.GONE);
                    ambienteImageView.setVisibility(View.GONE);
                    ambienteStarImageView.setVisibility(View.GONE);

                    for (MemberHasKeywords memberHasKeyword : memberHasKeywordsList) {
                        Keyword keyword = DatabaseManager.getInstance().getHelper().getKeywordDao().findOneBy("id", memberHasKeyword.getKeywordID());

                        if (keyword != null) {
                            if (keyword.getTitle().equals("ATTR_TIP_SERVICE")) {
                                vartaTipLayout.setVisibility(View.VISIBLE);
                                serviceImageView.setVisibility(View.VISIBLE);
                            }
                            if (keyword.getTitle().equals("ATTR_STAR_TIP_SERVICE")) {
                                vartaTipLayout.setVisibility(View.VISIBLE);
                                serviceStarImageView.setVisibility(View.VISIBLE);
                            }
                            if (keyword.getTitle().equals("ATTR_TIP_KITCHEN")) {
                                vartaTipLayout.setVisibility(View.VISIBLE);
                                kitchenImageView.setVisibility(View.VISIBLE);
                            }
                            if (keyword.getTitle().equals("ATTR_STAR_TIP_KITCHEN")) {
                                vartaTipLayout.setVisibility(View.VISIBLE);
                                kitchenStarImageView.setVisibility(View.VISIBLE);
                            }
                            if (keyword.getTitle().equals("ATTR_TIP_AMBIENTE")) {
                                vartaTipLayout.setVisibility(View.VISIBLE);
                                ambienteImageView.setVisibility(View.VISIBLE);
                            }
                            if (keyword.getTitle().equals("ATTR_STAR_TIP_AMBIENTE")) {
                                vartaTipLayout.setVisibility(View.VISIBLE);
                                ambienteStarImageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }


                for (ProfileField profileFieldValue : profileValue) {
                    if ("BEWUSSTBESSER".equals("BETTBIKE")) {
                        // Read Profile Data for Bednbike

                        if (profileFieldValue.getKey().equals("sport")) {
                            Log.i("BewusstBesser", profileFieldValue.getValue());
                        }

                        if (profileFieldValue.getKey().equals("sternesuperior") && !profileFieldValue.getValue().equals("")) {
                            TextView sternesuperior = (TextView) header.findViewById(R.id.sternesuperior);
                            sternesuperior.setVisibility(View.VISIBLE);
                        }

                        if (profileFieldValue.getKey().equals("sterneKind") && !profileFieldValue.getValue().equals("")) {
                            TextView sterneKind = (TextView) header.findViewById(R.id.sterneKind);
                            sterneKind.setVisibility(View.VISIBLE);
                            sterneKind.setText("(" + profileFieldValue.getValue() + ")");
                        }

                        if (profileFieldValue.getKey().equals("sport") && !profileFieldValue.getValue().equals("0")) {
                            TextView sport = (TextView) header.findViewById(R.id.sport);
                            sport.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Show profile data
                final List<Map<String, String>> profileListData = new ArrayList<Map<String, String>>();

                // These six values are gathered from the profile fields first so that address,
                // website and phone can each become one combined row ahead of the other fields.
                String street = "",
                        streetNr = "",
                        zip = "",
                        city = "",
                        website = "",
                        phone = "";

                // Known keys fill the matching variable; when a key repeats, the last field with
                // that key wins, because each match overwrites the value.
                for (ProfileField profileFieldValue : profileValue) {
                    switch (profileFieldValue.getKey()) {
                        case "street":
                            street = profileFieldValue.getValue();
                            break;
                        case "city":
                            city = profileFieldValue.getValue();
                            break;
                        case "streetnumber":
                            streetNr = profileFieldValue.getValue();
                            break;
                        case "zipcode":
                            zip = profileFieldValue.getValue();
                            break;
                        case "website":
                            website = profileFieldValue.getValue();
                            break;
                        case "phone":
                            phone = profileFieldValue.getValue();
                            break;
                        default:
                            break;
                    }

                    // Fields without the "website" key but labelled "Webseite" serve as a
                    // fallback, used only while no website is set yet; a later field with the key
                    // "website" still overwrites it.
                    if (website.equals("") && profileFieldValue.getLabel().equals("Webseite")) {
                        website = profileFieldValue.getValue();
                    }

                    // Same fallback for the phone by the "Telefon" label, except that the literal
                    // text "null" is not taken as a number.
                    if (phone.equals("") && profileFieldValue.getLabel().equals("Telefon") && !profileFieldValue.getValue().equals("null")) {
                        phone = profileFieldValue.getValue();
                    }
                }

                // One address row is built when any of the four parts is non-empty, with street
                // and number on the first line and zip and city on the second, e.g. "Main St",
                // "5", "12345", "Town" give "Main St 5\n12345 Town". Missing parts leave their
                // separating spaces in place.
                if (!street.equals("") || !streetNr.equals("") || !zip.equals("") || !city.equals("")) {
                    String adresse = street + " " + streetNr + "\n" + zip + " " + city;

                    Map<String, String> adresseMap = new HashMap<String, String>(4);
                    adresseMap.put("key", "route");
                    adresseMap.put("label", "Adresse");
                    adresseMap.put("value", adresse);
                    // Icons are stored as the decimal text of the drawable resource id because the
                    // row maps hold only strings; getView parses the text back to an int.
                    adresseMap.put("icon", Integer.toString(R.drawable.nav));
                    profileListData.add(adresseMap);
                }

                // The e-mail row comes from the member record and is skipped when the address is
                // null, empty or the literal text "null".
                if (memberValue.getEmail() != null && !memberValue.getEmail().equals("") && !memberValue.getEmail().equals("null")) {
                    // Email
                    Map<String, String> email = new HashMap<String, String>(4);
                    email.put("key", "email");
                    email.put("label", "E-Mail");
                    email.put("value", memberValue.getEmail());
                    email.put("icon", Integer.toString(R.drawable.mail));
                    profileListData.add(email);
                }

                // The website row is added under the key "url" so that a tap opens the address in
                // a browser; in the active variant it is added whenever a website was found.
                if (!website.equals("")) {
                    Map<String, String> websiteMap = new HashMap<String, String>(4);
                    websiteMap.put("key", "url");
                    websiteMap.put("label", "Webseite");
                    websiteMap.put("value", website);
                    websiteMap.put("icon", Integer.toString(R.drawable.link));

                    if ("BEWUSSTBESSER".equals("VARTA")) {
                        if (memberValue.getPremium() == 1) {
                            profileListData.add(websiteMap);
                        }
                    } else {
                        profileListData.add(websiteMap);
                    }
                }

                // The phone row uses the key "phone", which makes a tap ask before calling the
                // number.
                if (!phone.equals("")) {
                    Map<String, String> phoneMap = new HashMap<String, String>(4);
                    phoneMap.put("key", "phone");
                    phoneMap.put("label", "Telefon");
                    phoneMap.put("value", phone);
                    phoneMap.put("icon", Integer.toString(R.drawable.phone));
                    profileListData.add(phoneMap);
                }

                // Other Profile Data
                for (ProfileField profileFieldValue : profileValue) {

                    if ("BEWUSSTBESSER".equals("VARTA") && memberValue.getPremium() == 1) {
                        if (profileFieldValue.getKey().equals("email")) {
                            // Email
                            Map<String, String> email = new HashMap<String, String>(4);
                            email.put("key", "email");
                            email.put("label", "E-Mail");
                            email.put("value", profileFieldValue.getValue());
                            email.put("icon", Integer.toString(R.drawable.mail));
                            profileListData.add(email);
                        }
                    }

                    // Here is what to show
                    Boolean showDetails = false;
                    if ("BEWUSSTBESSER".equals("VARTA")) {
                        if (!profileFieldValue.getKey().equals("email")
                                && !profileFieldValue.getKey().equals("tip")
                                && !profileFieldValue.getKey().equals("goodFit")
                                && !profileFieldValue.getKey().equals("website")
                                && !profileFieldValue.getKey().equals("phone")
                                && !profileFieldValue.getKey().equals("city")
                                && !profileFieldValue.getKey().equals("street")
                                && !profileFieldValue.getKey().equals("zipcode")
                                && !profileFieldValue.getLabel().equalsIgnoreCase("")
                                && profileFieldValue.getValue() != null
                                && !profileFieldValue.getValue().equalsIgnoreCase("null")
                                && !profileFieldValue.getValue().equalsIgnoreCase("")) {
                            showDetails = true;
                        }
                    } else if ("BEWUSSTBESSER".equals("EIT") && selected_profile_tabbar == 2) {
                        if (!profileFieldValue.getLabel().equals("Name")
                                && !profileFieldValue.getType().equals("email")
                                && !profileFieldValue.getLabel().equals("Telefon")
                                && !profileFieldValue.getLabel().equalsIgnoreCase("")
                                && profileFieldValue.getValue() != null
                                && !profileFieldValue.getValue().equalsIgnoreCase("null")
                                && !profileFieldValue.getValue().equalsIgnoreCase("")) {
                            showDetails = true;
                        }
                    } else {
                        // In the active variant a field gets its own row only if its key is empty
                        // or the text "null" (keyed fields such as street or website were handled
                        // above), its type is not "email", its label is neither "Telefon" nor
                        // empty, and its value is not null, empty or "null". A field with key "",
                        // label "Opening hours" and value "9-17" gets a row; one with key "street"
                        // does not.
                        if ((profileFieldValue.getKey().equalsIgnoreCase("") || profileFieldValue.getKey().equals("null"))
                                && !profileFieldValue.getType().equals("email")
                                && !profileFieldValue.getLabel().equals("Telefon")
                                && !profileFieldValue.getLabel().equalsIgnoreCase("")
                                && profileFieldValue.getValue() != null
                                && !profileFieldValue.getValue().equalsIgnoreCase("null")
                                && !profileFieldValue.getValue().equalsIgnoreCase("")) {
                            showDetails = true;
                        }
                    }

                    // The row holds label and value; icon and key stay empty unless the field type
                    // marks it as phone, e-mail or URL.
                    if (showDetails == true) {
                        Map<String, String> row = new HashMap<String, String>(3);
                        row.put("label", profileFieldValue.getLabel());
                        row.put("value", profileFieldValue.getValue());

                        String iconString = "";
                        String keyString = "";

                        if (!"BEWUSSTBESSER".equals("VARTA")) {
                            // Type matching ignores case; these three types get an icon and a key
                            // the click handler knows. Any other row keeps an empty key, so
                            // tapping it does nothing.
                            if (profileFieldValue.getType().equalsIgnoreCase("phone")) {
                                iconString = Integer.toString(R.drawable.phone);
                                keyString = "phone";
                            } else if (profileFieldValue.getType().equalsIgnoreCase("email")) {
                                iconString = Integer.toString(R.drawable.mail);
                                keyString = "email";
                            } else if (profileFieldValue.getType().equalsIgnoreCase("url")) {
                                iconString = Integer.toString(R.drawable.link);
                                keyString = "url";
                            }
                        }

                        // An empty icon string makes getView hide the icon view for this row.
                        row.put("icon", iconString);
                        row.put("key", keyString);
                        profileListData.add(row);
                    }
                }

                if ("BEWUSSTBESSER".equals("VARTA")) {
                    String urlString = "http://backend.example//api/metadata/YOUR_API_KEY/" + memberValue.getSubheader();
                    String apiResponse = "";
                    try {
                        metaDataJsonString = new GetMetaDataRequestTask(this, apiResponse).execute(urlString).get();

                    } catch (InterruptedException e) {
                        e.printStackTrace();

                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONArray metaDataJsonArray = new JSONArray(metaDataJsonString);

                        for (int i = 0; i < metaDataJsonArray.length(); i++) {
                            JSONObject metaDataJson = metaDataJsonArray.getJSONObject(i);

                            Map<String, String> row = new HashMap<String, String>(3);
                            row.put("label", metaDataJson.getString("title"));
                            row.put("value", String.valueOf(i));
                            row.put("icon", "");
                            row.put("key", "metaData");
                            profileListData.add(row);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                /*
                 * if Global Rating active then generate Rating Functionality im Profile List View
                 */
                if (Global.CAN_RATING) {
                    // Defaults for a member this device has not rated yet: no value and the "rate
                    // now" label.
                    String ratingValue = "";
                    String labelString = getResources().getString(R.string.rating_now);
                    // The stored value is a JSON array such as
                    // [{"pref_userid":42,"pref_rating":4}], one object per rating this device sent
                    // successfully; an empty string means no rating was ever stored.
                    String oldProfileRating = preferences.getString("rating_profile", "");

                    if (!oldProfileRating.equals("")) {
                        JSONArray jsonArray = null;

                        try {
                            // If the stored text is not a valid JSON array, the error is only
                            // logged and jsonArray stays null, so the member is treated as not yet
                            // rated.
                            jsonArray = new JSONArray(oldProfileRating);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("BewusstBesser", "JSONException convert Rating from Preferences" + e);
                        }

                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    // optInt returns 0 when "pref_userid" is missing or not a
                                    // number, and the autoboxed Integer is never null, so such
                                    // entries simply fail the equals test against the member id.
                                    Integer haveRatinUserID = jsonObject.optInt("pref_userid");

                                    // The first entry for this member wins and ends the loop; its
                                    // rating is read as text (4 becomes "4") and the label
                                    // switches to "already rated", which makes getView show the
                                    // bar read-only.
                                    if (haveRatinUserID != null && haveRatinUserID.equals(memberID)) {
                                        ratingValue = jsonObject.getString("pref_rating");
                                        labelString = getResources().getString(R.string.rating_already);
                                        break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("BewusstBesser", "JSONException check User-Rating from Preferences " + e);
                                }
                            }
                        }
                    }

                    // Generate Rating Profile List
                    Map<String, String> row = new HashMap<String, String>(3);
                    if ("BEWUSSTBESSER".equals("VARTA")) {
                        row.put("label", labelString);
                        row.put("value", ratingValue);
                        row.put("icon", "");
                        row.put("key", "smile_rating");
                    } else {
                        row.put("label", labelString);
                        row.put("value", ratingValue);
                        row.put("icon", "");
                        row.put("key", "rating");
                    }

                    // The rating row is added after all data rows and before the optional report
                    // row; getRatingView depends on this position counted from the end of the
                    // list.
                    profileListData.add(row);
                }

                /*
                 * if Global Report active then add a Report entry at the end of the Profile List View
                 */
                if (Global.CAN_REPORT) {
                    // Generate Report Profile List
                    Map<String, String> row = new HashMap<String, String>(3);
                    // The report row is always the last row when reporting is enabled, which is
                    // why getRatingView counts one more step from the end in that case.
                    row.put("label", getResources().getString(R.string.report_title));
                    row.put("value", "");
                    row.put("icon", "");
                    row.put("key", "report");
                    profileListData.add(row);
                }


    /*
     * Simple Adapter for Profil List Data
     */

                SimpleAdapter simpleAdapter = new SimpleAdapter(this, profileListData,
                        R.layout.profile_detail_list_item,
                        new String[]{"label", "value", "icon", "key"},
                        new int[]{R.id.profileDetail_label, R.id.profileDetail_text, R.id.profileDetail_icon, R.id.profileDetail_key}) {

                    // Replaces SimpleAdapter's own binding for every row. Because convertView may
                    // be a recycled row, each optional widget (smile layout, rating bar, text,
                    // icon, report button) has its visibility set again on every call; without
                    // that a reused row would keep the state of its former position.
                    @Override
                    public View getView(int pos, View convertView, ViewGroup parent) {
                        View v = convertView;
                        if (v == null) {
                            LayoutInflater vi = (LayoutInflater) ProfileDetailActivity.this.getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                            // Inflated without a parent, so the root layout params of the row
                            // layout are not applied from a list parent here.
                            v = vi.inflate(R.layout.profile_detail_list_item, null);
                        }

                        TextView tv = (TextView) v.findViewById(R.id.profileDetail_label);
                        tv.setText(profileListData.get(pos).get("label"));

                        if ("BEWUSSTBESSER".equals("BETTBIKE")) {
                            tv.setTextColor(getResources().getColor(R.color.secColor));
                        }

                        TextView tvs = (TextView) v.findViewById(R.id.profileDetail_text);
                        tvs.setText(profileListData.get(pos).get("value"));

                        LinearLayout ratingSmileLayout = (LinearLayout) v.findViewById(R.id.profileDetail_ratingbar_smily);
                        // Hidden by default and shown again only for a "smile_rating" row.
                        ratingSmileLayout.setVisibility(View.GONE);

                        if (Global.CAN_RATING) {
                            final RatingBar profileRatingBar = (RatingBar) v.findViewById(R.id.profileDetail_ratingbar);
                            Button profileSendButton = (Button) v.findViewById(R.id.profileDetail_button);
                            tvs.setVisibility(View.VISIBLE);
                            // Resets a recycled row to plain text with no rating bar before the
                            // key checks below choose what to show.
                            profileRatingBar.setVisibility(View.GONE);

                            // The "rating" row swaps the value text for a rating bar; the send
                            // button stays hidden until the user changes the bar.
                            if (profileListData.get(pos).get("key").equals("rating")) {
                                tvs.setVisibility(View.GONE);
                                profileSendButton.setText(getResources().getString(R.string.send));
                                profileRatingBar.setVisibility(View.VISIBLE);
                                profileSendButton.setVisibility(View.GONE);

                                // A value of "" or "0" means not rated yet. Otherwise the stored
                                // rating is parsed and shown, e.g. "4" fills four stars, and
                                // setIsIndicator(true) makes the bar read-only so the user cannot
                                // change it and show the send button.
                                if (!profileListData.get(pos).get("value").equals("") && !profileListData.get(pos).get("value").equals("0")) {
                                    Integer ratingValue = Integer.valueOf(profileListData.get(pos).get("value"));
                                    profileRatingBar.setRating(ratingValue);
                                    profileRatingBar.setIsIndicator(true);
                                    profileSendButton.setVisibility(View.GONE);
                                }

                                // Any change of the bar shows the send button; it is found through
                                // getRatingView rather than through the local button, so it only
                                // works while the rating row is on screen.
                                profileRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                    @Override
                                    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                                        getRatingView().findViewById(R.id.profileDetail_button).setVisibility(View.VISIBLE);
                                    }
                                });

                                profileSendButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The bar is read through getRatingView again at tap time,
                                        // so the value sent is what the visible rating row shows.
                                        RatingBar profileRatingBar = (RatingBar) getRatingView().findViewById(R.id.profileDetail_ratingbar);
                                        Float newRating = profileRatingBar.getRating();

                                        if (newRating > 0) {
                                            String urlString = "http://backend.example//api/rating/create";
                                            String jsonString = null;

                                            try {
                                                // Builds the form body by hand: rating 3.5 rounds to
                                                // 4, and with member id 42 the body becomes
                                                // "rating=" plus the URL-encoded text
                                                // {"rating":4,"userId":42}, i.e.
                                                // rating=%7B%22rating%22%3A4%2C%22userId%22%3A42%7D.
                                                jsonString = "\"rating\":" + String.valueOf(Math.round(newRating));
                                                jsonString = jsonString + ",\"userId\":" + String.valueOf(memberID);

                                                jsonString = "rating=" + URLEncoder.encode("{" + jsonString + "}", "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                                Log.e("BewusstBesser", "UnsupportedEncodingException onClick ratingSendButton: " + e);
                                            }

                                            // Sends in the background; the same rounded rating is
                                            // passed to the task so it can be stored locally after
                                            // a successful response.
                                            new PostRequestTask(mContext, Math.round(newRating)).execute(urlString, jsonString);

                                        } else {
                                            // A rating of 0 is not sent; the dialog explains why,
                                            // and its positive button only closes it.
                                            new AlertDialog.Builder(mContext)
                                                    .setTitle(mContext.getResources().getString(R.string.rating))
                                                    .setMessage(mContext.getResources().getString(R.string.rating_false))
                                                    .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                        }
                                                    })
                                                    .show();
                                        }
                                    }
                                });
                            } else if (profileListData.get(pos).get("key").equals("smile_rating")) {
                                // The smile variant shows three face buttons instead of the star
                                // bar, for the values 3, 2 and 1.
                                tvs.setVisibility(View.GONE);
                                ratingSmileLayout.setVisibility(View.VISIBLE);

                                ImageButton rating_happy = (ImageButton) v.findViewById(R.id.rating_happy);
                                ImageButton rating_middle = (ImageButton) v.findViewById(R.id.rating_middle);
                                ImageButton rating_sad = (ImageButton) v.findViewById(R.id.rating_sad);

                                String ratingValueString = profileListData.get(pos).get("value");

                                if (!ratingValueString.equals("")) {
                                    // A stored rating of "3", "2" or "1" highlights the matching
                                    // face and greys out the other two; no touch listeners are set
                                    // in that case, so a rated member cannot be rated again here.
                                    switch (ratingValueString) {
                                        // User has allready Rating
                                        case "3":
                                            rating_happy.setImageDrawable(getResources().getDrawable(R.drawable.smily_happy));
                                            rating_middle.setImageDrawable(getResources().getDrawable(R.drawable.smily_middle_inactive));
                                            rating_sad.setImageDrawable(getResources().getDrawable(R.drawable.smily_sad_inactive));
                                            break;
                                        case "2":
                                            rating_happy.setImageDrawable(getResources().getDrawable(R.drawable.smily_happy_inactive));
                                            rating_middle.setImageDrawable(getResources().getDrawable(R.drawable.smily_middle));
                                            rating_sad.setImageDrawable(getResources().getDrawable(R.drawable.smily_sad_inactive));
                                            break;
                                        case "1":
                                            rating_happy.setImageDrawable(getResources().getDrawable(R.drawable.smily_happy_inactive));
                                            rating_middle.setImageDrawable(getResources().getDrawable(R.drawable.smily_middle_inactive));
                                            rating_sad.setImageDrawable(getResources().getDrawable(R.drawable.smily_sad));
                                            break;
                                    }
                                } else {
                                    // User can send a rating
                                    rating_happy.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                            switch (motionEvent.getAction()) {
                                                case MotionEvent.ACTION_DOWN: {
                                                    // Touching down sends rating 3 at once through
                                                    // clickRatingSmile and shows the pressed look;
                                                    // lifting restores the normal face. Returning true
                                                    // consumes both events.
                                                    clickRatingSmile(3, memberID);
                                                    rating_happy.setImageDrawable(getResources().getDrawable(R.drawable.smily_happy_inactive));
                                                    return true;
                                                }
                                                case MotionEvent.ACTION_UP: {
                                                    rating_happy.setImageDrawable(getResources().getDrawable(R.drawable.smily_happy));
                                                    return true;
                                                }
                                            }
                                            return false;
                                        }
                                    });

                                    rating_middle.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                            switch (motionEvent.getAction()) {
                                                case MotionEvent.ACTION_DOWN: {
                                                    // Same press handling for the middle face, which
                                                    // sends rating 2.
                                                    clickRatingSmile(2, memberID);
                                                    rating_middle.setImageDrawable(getResources().getDrawable(R.drawable.smily_middle_inactive));
                                                    return true;
                                                }
                                                case MotionEvent.ACTION_UP: {
                                                    rating_middle.setImageDrawable(getResources().getDrawable(R.drawable.smily_middle));
                                                    return true;
                                                }
                                            }
                                            return false;
                                        }
                                    });

                                    rating_sad.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                            switch (motionEvent.getAction()) {
                                                case MotionEvent.ACTION_DOWN: {
                                                    // Same press handling for the sad face, which sends
                                                    // rating 1.
                                                    clickRatingSmile(1, memberID);
                                                    rating_sad.setImageDrawable(getResources().getDrawable(R.drawable.smily_sad_inactive));
                                                    return true;
                                                }
                                                case MotionEvent.ACTION_UP: {
                                                    rating_sad.setImageDrawable(getResources().getDrawable(R.drawable.smily_sad));
                                                    return true;
                                                }
                                            }
                                            return false;
                                        }
                                    });
                                }
                            }
                        }

        /*
                         * Report Send Button only activ if Global CAN_REPORT is true
                         */
                        if (Global.CAN_REPORT) {
                            // The report row uses the left button; every other row hides it, which
                            // also clears a button left visible in a recycled view.
                            Button mProfileSendLeftButton = (Button) v.findViewById(R.id.profileDetail_button_left);

                            if (profileListData.get(pos).get("key").equals("report")) {
                                mProfileSendLeftButton.setText(getResources().getString(R.string.report_button));
                                mProfileSendLeftButton.setVisibility(View.VISIBLE);

                                // Opens the report screen for this member and passes the tab along
                                // so that screen can navigate back to the same place.
                                mProfileSendLeftButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Open activity Report

                                        Intent intent = new Intent(mContext, ReportActivity.class);
                                        intent.putExtra("extra_memberID", memberID);
                                        intent.putExtra("extra_profiletabbar", selected_profile_tabbar);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                mProfileSendLeftButton.setVisibility(View.GONE);
                            }
                        }

                        if ("BEWUSSTBESSER".equals("BETTBIKE")) {
                            // Formatiere FlowText Einrückungen
                            tvs.setTextColor(getResources().getColor(R.color.mainColor));

                            if (profileListData.get(pos).get("label").equals("Ausstattung und Angebote")
                                    || profileListData.get(pos).get("label").equals("Lage des Hauses")
                                    || profileListData.get(pos).get("label").equals("Preise pro Nacht")) {

                                String valueString = profileListData.get(pos).get("value");
                                Spannable spannable = new SpannableString(valueString);

                                for (String searchString : searchStringList) {
                                    int start = valueString.indexOf(searchString);

                                    if (start != -1) {
                                        int end = start + searchString.length();
                                        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkgreyColor)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }

                                tvs.setText(spannable, TextView.BufferType.SPANNABLE);
                            }
                        }

        /*
                         * Set key and icon of the row
                         */
                        TextView tvkey = (TextView) v.findViewById(R.id.profileDetail_key);
                        // The key is written into a view of the row because the item click handler
                        // reads it back from the clicked view, not from the data list; a row with
                        // an empty key matches no case there.
                        tvkey.setText(profileListData.get(pos).get("key"));

                        ImageView imageView = (ImageView) v.findViewById(R.id.profileDetail_icon);
                        // Non-empty icon text is parsed back to the drawable id stored in onCreate
                        // and tinted with the main colour using SRC_IN; rows without an icon hide
                        // the view so a recycled icon does not show.
                        if (!profileListData.get(pos).get("icon").equals("")) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(Integer.parseInt(profileListData.get(pos).get("icon")));
                            imageView.setColorFilter(imageView.getResources().getColor(R.color.mainColor), PorterDuff.Mode.SRC_IN);
                        } else {
                            imageView.setVisibility(View.GONE);
                        }

                        if ("BEWUSSTBESSER".equals("VARTA")) {
                            // Formatiere Layout für MetaDaten
                            ImageView profileDetail_ImageDeco = (ImageView) v.findViewById(R.id.profileDetail_ImageDeco);
                            profileDetail_ImageDeco.setVisibility(View.GONE);

                            if (tvkey.getText().equals("metaData")) {
                                tvs.setVisibility(View.GONE);

                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                                tv.setLayoutParams(lp);

                                profileDetail_ImageDeco.setVisibility(View.VISIBLE);
                                profileDetail_ImageDeco.setRotation(180);
                            }
                        }

                        return v;
                    }
                };

                // Setting the list adapter after addHeaderView keeps the header as list position 0
                // in front of the data rows.
                setListAdapter(simpleAdapter);

                lv.setTextFilterEnabled(true);
                // Dispatches on the key and text read from the clicked row's views, so the shift
                // in positions caused by the header does not matter here.
                lv.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        TextView tv = (TextView) view.findViewById(R.id.profileDetail_key);
                        String keyword = String.valueOf(tv.getText());

                        TextView textView = (TextView) view.findViewById(R.id.profileDetail_text);
                        final String profileText = String.valueOf(textView.getText());

                        switch (keyword) {
                            case "email":
                                // Opens the user's mail app with the row text as recipient,
                                // through a mailto: view intent.
                                Intent intentEmail = new Intent(android.content.Intent.ACTION_VIEW);
                                Uri data = Uri.parse("mailto:" + profileText);
                                intentEmail.setData(data);
                                startActivity(intentEmail);
                                break;
                            case "phone":
                                // The call is placed only after the user confirms the number in a
                                // dialog; ACTION_CALL dials without further confirmation and needs
                                // the CALL_PHONE permission.
                                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileDetailActivity.this);
                                builder.setTitle(R.string.contact_call);
                                builder.setMessage(profileText);
                                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intentPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + profileText));
                                        startActivity(intentPhone);
                                    }
                                });
                                builder.setNegativeButton(android.R.string.no, null);
                                builder.show();
                                break;
                            case "url":
                                // A website stored without a scheme opens as http.
                                Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        Uri.parse(profileText).getScheme() == null ? "http://" + profileText : profileText));
                                startActivity(intentUrl);
                                break;
                            case "route":
                                // Route start is the stored location and the destination is the
                                // member's coordinates, both turned into decimal strings.
                                String latString = String.valueOf(currentLocation.getLatitude());
                                String lonString = String.valueOf(currentLocation.getLongitude());
                                String latMemberString = String.valueOf(memberValue.getLatitude());
                                String lonMemberString = String.valueOf(memberValue.getLongitude());

                                String routWith = "";
                                if ("BEWUSSTBESSER".equals("BETTBIKE")) {
                                    routWith = "dirflg=b&";
                                }

                                String routUrl = "http://maps.google.com/maps?" + routWith + "daddr=" +
                                        latMemberString + "," + lonMemberString + "&saddr=" + latString + "," + lonString;
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(routUrl));
                                startActivity(intent);
                                break;
                            case "metaData":
                                Intent metadataIntent = new Intent(ProfileDetailActivity.this, MetaDataActivity.class);

                                String metaDataText = "";
                                try {
                                    JSONArray metaDataJsonArray = new JSONArray(metaDataJsonString);

                                    // The row value is the entry's index in the metadata array, so
                                    // "2" opens the text of the third entry; a parse failure only
                                    // logs and sends an empty text.
                                    int metaDataPos = Integer.parseInt(profileText);
                                    JSONObject metaDataJson = metaDataJsonArray.getJSONObject(metaDataPos);

                                    metaDataText = metaDataJson.getString("text");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                metadataIntent.putExtra("extra_memberID", memberID);
                                metadataIntent.putExtra("extra_metadata_text", metaDataText);

                                startActivity(metadataIntent);
                                break;

                        }
                    }

                });
            }
        }
    }

    /*
     * Tabbar Fragment Calls !
     */
    @Override
    public void onImprintItemSelected() {
        // Tab bar callbacks start the chosen screen without finishing this one.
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
        // Only acts when this screen was opened from tab 2; it opens the list on tab 1 and ignores
        // the tap in every other case.
        if (selected_profile_tabbar == 2) {
            Intent intent = new Intent(this, ProfileListActivity.class);
            if ("BEWUSSTBESSER".equals("VARTA") || Global.HAVE_TWO_TABBAR) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.putExtra("extra_profiletabbar", 1);
            startActivity(intent);
        }
    }

    @Override
    public void onList2ItemSelected() {
        // Mirror of the list tab handler: only from tab 1 does it open the list on tab 2.
        if (selected_profile_tabbar == 1) {
            Intent intent = new Intent(this, ProfileListActivity.class);
            if ("BEWUSSTBESSER".equals("VARTA") || Global.HAVE_TWO_TABBAR) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.putExtra("extra_profiletabbar", 2);
            startActivity(intent);
        }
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
     * Get the list row of the rating entry
     *
     * @return Rating View
     */
    private View getRatingView() {
        // Finds the rating row by its distance from the end of the list: it is the last row, or
        // the second to last when a report row follows it. ListView children are only the rows
        // currently on screen, so this returns the rating row only while it is visible. It also
        // relies on the row order built in onCreate.
        int ratingViewPosition = 1;

        if (Global.CAN_REPORT) {
            ratingViewPosition++;
        }

        // Example with 9 list positions (header, 6 data rows, rating, report) and reporting
        // enabled: the rating row sits at 9 - 2 = 7, and with the first visible position 4 it is
        // child 3. If it is scrolled off, getChildAt returns null.
        View ratingView = lv.getChildAt(lv.getCount() - ratingViewPosition - lv.getFirstVisiblePosition());

        return ratingView;
    }

    /**
     * Rates only members near the stored position: the radius query is limited to this one member
     * id, so exactly one hit means the member lies within the 20.0 radius. It then posts the same
     * JSON form body as the star rating; otherwise a "too far away" toast is shown and nothing is
     * sent.
     */
    public void clickRatingSmile(int rating, int memberID) {
        ArrayList<Integer> memberIDList = new ArrayList<Integer>();
        memberIDList.add(memberID);

        List<Member> radiusMemberList = DatabaseManager.getInstance().getHelper().getMemberDao().getMemberInRadiusOf(
                20.0, currentLocation, "header", false, memberIDList, false);

        if (radiusMemberList.size() == 1) {
            String urlString = "http://backend.example//api/rating/create";
            String jsonString = null;

            try {
                jsonString = "\"rating\":" + String.valueOf(rating);
                jsonString = jsonString + ",\"userId\":" + String.valueOf(memberID);

                jsonString = "rating=" + URLEncoder.encode("{" + jsonString + "}", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("BewusstBesser", "UnsupportedEncodingException onClick ratingSendButton Smile: " + e);
            }

            new PostRequestTask(mContext, rating).execute(urlString, jsonString);
        } else {
            CharSequence canNotRating = mContext.getResources().getString(R.string.rating_tofaraway);
            Toast toast = Toast.makeText(this, canNotRating, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Load a gallery image asynchronously
     */
    private class DownloadGalleryImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Downloads one image and puts it into the given thumbnail view; each instance is executed
         * with exactly one URL.
         */
        Context mContext;
        CircularImageView bmImage;

        public DownloadGalleryImageTask(Context mContext, CircularImageView bmImage) {
            this.bmImage = bmImage;
            this.mContext = mContext;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used, even if more are passed to execute.
            String urldisplay = urls[0];
            Bitmap gallery = null;

            try {
                InputStream in = new URL(urldisplay).openStream();
                // Any failure, such as an empty or malformed URL, a network error or data that
                // cannot be decoded, leaves gallery null.
                gallery = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return gallery;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; a null bitmap shows the default image so the thumbnail is
            // never left blank.
            if (result == null) {
                bmImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_image));
            } else {
                bmImage.setImageBitmap(result);
            }
        }
    }

    /**
     * Send Rating Request to Server Async
     */
    private class PostRequestTask extends AsyncTask<Object, Void, String> {
        /**
         * Posts a rating form body and, on a successful response, records the rating locally and
         * reloads the screen. params[0] is the URL and params[1] the encoded body.
         */
        Context mContext;
        Integer mRatingValue;

        public PostRequestTask(Context mContext, Integer mRatingValue) {
            this.mContext = mContext;
            this.mRatingValue = mRatingValue;
        }

        @Override
        protected String doInBackground(Object... params) {
            String urlString = (String) params[0];
            String data = (String) params[1];

            String response = "";
            try {
                // A thrown exception is only logged and leaves the response as "", which
                // onPostExecute treats as a failure.
                response = HTTPHelper.postStringFromURL(urlString, data);
            } catch (Exception e) {
                Log.e("BewusstBesser", "PostRequestTask Exception: " + e.getMessage());
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any response containing "success" or "200" counts as success. A failed request
            // yields "" and leaves the state unchanged, with an error toast.
            if (result.contains("success") || result.contains("200")) {
                CharSequence successMsg = mContext.getResources().getString(R.string.rating_success);
                Toast toast = Toast.makeText(mContext, successMsg, Toast.LENGTH_LONG);
                toast.show();

                // Appends a new entry to the stored array without removing older entries for the
                // same member; onCreate stops at the first matching entry, so the earliest stored
                // rating is the one shown.
                String oldProfileRating = preferences.getString("rating_profile", "");
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = null;

                try {
                    // The member's own id is stored, the same value onCreate later compares with
                    // the "extra_memberID" extra.
                    jsonObject.put("pref_userid", memberValue.getId());
                    jsonObject.put("pref_rating", mRatingValue);

                    if (oldProfileRating.equals("")) {
                        jsonArray = new JSONArray();
                    } else {
                        jsonArray = new JSONArray(oldProfileRating);
                    }

                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("BewusstBesser", "JSONException set JSONObject at Rating: " + e);
                }

                // apply writes asynchronously, but the in-memory preferences already hold the new
                // array, so the restarted screen reads it.
                editor.putString("rating_profile", jsonArray.toString());
                editor.apply();

                // Synchronize all local Data
                if (!"BEWUSSTBESSER".equals("VARTA")) {
                    SynchronizerTask syncTask = new SynchronizerTask() {
                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            // Runs on the UI thread once synchronization finishes. Only a true
                            // result restarts this screen with its own intent so it reloads from
                            // the database.
                            if (result) {
                                // Restart the activity to show the new data
                                ProfileDetailActivity.this.finish();
                                ProfileDetailActivity.this.startActivity(ProfileDetailActivity.this.getIntent());
                            }
                        }
                    };
                    // The sync task is given this activity and the shared database helper before
                    // execute; it runs with a null context file.
                    syncTask.setContextFile(null);
                    syncTask.setActivity(ProfileDetailActivity.this);
                    syncTask.setDatabaseHelper(databaseHelper);
                    syncTask.execute();

                } else {
                    // Restart the activity instead of synchronizing
                    ProfileDetailActivity.this.finish();
                    ProfileDetailActivity.this.startActivity(ProfileDetailActivity.this.getIntent());

                }
            } else {
                // Shown for any response without "success" or "200", including the "" returned
                // when the request threw.
                Toast.makeText(mContext, R.string.error, Toast.LENGTH_LONG).show();
            }
        }
    }


    /*
    * Query MetaData of the member
    */
    private class GetMetaDataRequestTask extends AsyncTask<Object, Void, String> {
        /**
         * Fetches the member's metadata and returns the "meta" string of the first object in the
         * response array; the caller gets it through get().
         */
        Context mContext;
        String mResponse;

        public GetMetaDataRequestTask(Context mContext, String result) {
            this.mContext = mContext;
            this.mResponse = result;
        }

        @Override
        protected String doInBackground(Object... params) {
            String urlString = (String) params[0];
            String response = "";
            String metaData = null;

            try {
                // A failed fetch leaves the response as "", which makes the JSON parse below fail
                // as well.
                response = SynchronizerHelper.getStringFromURL(urlString);
            } catch (Exception e) {
                Log.e("BewusstBesser", "GetMetaDataRequestTask Exception: " + e.getMessage());
                e.printStackTrace();
            }

            try {
                // Any parse problem, such as an empty response, an empty array or a missing "meta"
                // key, is logged and the result stays null.
                metaData = new JSONArray(response).getJSONObject(0).getString("meta");
            } catch (JSONException e) {
                Log.e("BewusstBesser", "GetMetaDataRequestTask Exception: " + e.getMessage());
                e.printStackTrace();
            }

            this.mResponse = metaData;
            return metaData;
        }

        /**
         * Left empty because the caller takes the result from get() instead of from this callback.
         */
        @Override
        protected void onPostExecute(String result) {
        }
    }
}
