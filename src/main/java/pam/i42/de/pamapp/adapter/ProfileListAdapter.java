/*
 * Turns member row maps into list rows for a ListView. The maps come from the caller; a keyword
 * title table is filled once from the database in the constructor. getView fills one row from one
 * map. It unescapes the texts that may hold HTML entities, hides each view whose value is empty,
 * and turns the comma-separated keyword ids into a readable list of titles. value() and setText()
 * keep missing keys from reaching the views as null.
 */
package pam.i42.de.pamapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pam.i42.de.pamapp.R;
import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.model.om.Keyword;

/**
 * Rows of the member list, one per map built by ProfileListActivity.createItem (keys "title",
 * "distanz", "street", "city", "category", "extra", "keywords", "id"). The member id goes into the
 * hidden TextView list_complex_id, which the row click reads.
 */
public class ProfileListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Used as given; getCount and getView read it on every call.
     */
    private List<Map<String, String>> profileIndex;
    /**
     * Keyword titles by id, for the comma list of ids in "keywords".
     */
    private Map<String, String> keywordTitles = new HashMap<String, String>();

    public ProfileListAdapter(Context context, List<Map<String, String>> profileIndex) {
        mInflater = LayoutInflater.from(context);
        this.profileIndex = profileIndex;
        // Read once. Keywords added to the database later appear only in a newly built adapter;
        // the titles are stored already unescaped, so rows need not unescape them again.
        for (Keyword keyword : DatabaseManager.getInstance().getHelper().getKeywordDao().findAll()) {
            keywordTitles.put(String.valueOf(keyword.getId()), StringEscapeUtils.unescapeHtml4(keyword.getTitle()));
        }
    }

    @Override
    public int getCount() {
        return profileIndex.size();
    }

    @Override
    public Object getItem(int position) {
        return profileIndex.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; the member id is kept in the row's list_complex_id view
        // instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is fully refilled, visibility included, so nothing from the previous
        // member remains.
        if (row == null) {
            row = mInflater.inflate(R.layout.profile_list_item, parent, false);
        }
        Map<String, String> item = profileIndex.get(position);

        setText(row, R.id.list_complex_title, StringEscapeUtils.unescapeHtml4(value(item, "title")));
        setText(row, R.id.list_complex_distance, value(item, "distanz"));
        // Trimmed so that a value of only spaces counts as empty and hides the view.
        setText(row, R.id.list_complex_street, value(item, "street").trim());
        setText(row, R.id.list_complex_city, value(item, "city").trim());
        setText(row, R.id.list_complex_category, StringEscapeUtils.unescapeHtml4(value(item, "category")));

        String keywords = "";
        // Example: "3, 7,99" with titles A for 3 and B for 7 gives "A, B", and the unknown 99 is
        // skipped. An empty value splits into one empty string, which has no title, so the
        // keywords view is hidden.
        for (String keywordId : value(item, "keywords").split(",")) {
            String title = keywordTitles.get(keywordId.trim());
            if (title != null) {
                keywords = keywords.equals("") ? title : keywords + ", " + title;
            }
        }
        setText(row, R.id.list_complex_keywords, keywords);

        // Visible only for the exact string "1"; a missing or any other value hides the premium
        // mark.
        row.findViewById(R.id.list_complex_premium).setVisibility("1".equals(item.get("extra")) ? View.VISIBLE : View.GONE);
        ((TextView) row.findViewById(R.id.list_complex_id)).setText(value(item, "id"));
        return row;
    }

    /**
     * A missing key becomes "", so trim, split and equals never receive null.
     */
    private static String value(Map<String, String> item, String key) {
        String value = item.get(key);
        return value == null ? "" : value;
    }

    /**
     * Sets the text, and hides the view when there is none.
     */
    private static void setText(View row, int id, String text) {
        TextView textView = (TextView) row.findViewById(id);
        textView.setText(text);
        textView.setVisibility(text.equals("") ? View.GONE : View.VISIBLE);
    }
}
