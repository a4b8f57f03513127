/*
 * Builds the rows of a search form whose choices are saved to the app's shared preferences. Each
 * add... call appends a type, a preference key and a label to three parallel lists, and getView
 * later creates the widget for that type and wires it to the key. Labels mostly come from the
 * string resource named after the key; switch labels come from category or keyword titles in the
 * database. Each widget starts from the stored value and, when the user changes it, writes back
 * and also sets "search_change" to true. Search-list rows instead show the stored picks and open
 * SearchListActivity; that row builder and getStringByKey are static and shared with
 * SuggestionAdapter.
 */
package pam.i42.de.pamapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import pam.i42.de.pamapp.R;
import pam.i42.de.pamapp.SearchListActivity;
import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.model.om.Category;
import pam.i42.de.pamapp.model.om.Keyword;

/**
 * Rows of the search form. Each row is keyed by a preference name; a change stores the value in
 * the "BewusstBesser" preferences and sets "search_change", so that the map and the list reload.
 */
public class SearchAdapter extends BaseAdapter {

    /**
     * These row type codes are stored in types; getView switches on them, and TYPE_SEARCH_LIST is
     * handled by the default branch.
     */
    private static final int TYPE_HEADLINE = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_SWITCH = 3;
    private static final int TYPE_INPUT_TEXT = 4;
    private static final int TYPE_SEARCH_LIST = 5;

    private Context mContext;
    private LayoutInflater mInflater;
    private SharedPreferences sharedPreferences;
    /**
     * types, keys and labels are parallel lists: addRow is their only writer, so index i in all
     * three describes row i.
     */
    private ArrayList<Integer> types = new ArrayList<Integer>();
    private ArrayList<String> keys = new ArrayList<String>();
    private ArrayList<String> labels = new ArrayList<String>();

    public SearchAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        sharedPreferences = context.getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE);
    }

    public void addHeadlineText(String key) {
        // The label is resolved once, when the row is added.
        addRow(TYPE_HEADLINE, key, getStringByKey(key));
    }

    public void addText(String key) {
        addRow(TYPE_TEXT, key, getStringByKey(key));
    }

    /**
     * A choice over the array resource named key, stored as the chosen position under key.
     */
    public void addItem(String key) {
        addRow(TYPE_ITEM, key, getStringByKey(key));
    }

    /**
     * A switch stored as a boolean under key ("category_<id>" or "keyword_<id>"), labelled with
     * the title of that category or keyword.
     */
    public void addSwitch(String key) {
        String label = key;
        // The text after the prefix has to be a number, or Integer.valueOf throws
        // NumberFormatException. The label stays the key itself when no prefix matches or no
        // record is found; for example "category_5" for a category titled "Caf&eacute;" is
        // labelled "Café".
        if (key.startsWith("category_")) {
            Category category = DatabaseManager.getInstance().getHelper().getCategoryDao()
                    .findById(Integer.valueOf(key.substring("category_".length())));
            if (category != null) {
                label = StringEscapeUtils.unescapeHtml4(category.getTitle());
            }
        } else if (key.startsWith("keyword_")) {
            Keyword keyword = DatabaseManager.getInstance().getHelper().getKeywordDao()
                    .findById(Integer.valueOf(key.substring("keyword_".length())));
            if (keyword != null) {
                label = StringEscapeUtils.unescapeHtml4(keyword.getTitle());
            }
        }
        addRow(TYPE_SWITCH, key, label);
    }

    public void addItemInputText(String key) {
        addRow(TYPE_INPUT_TEXT, key, getStringByKey(key));
    }

    /**
     * A row that opens SearchListActivity for key and shows the values picked there.
     */
    public void addItemSeachList(String key) {
        addRow(TYPE_SEARCH_LIST, key, getStringByKey(key));
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        // The item for a row is its preference key.
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every call inflates a new row, so no listener of another row is carried over; the form has
     * few rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String key = keys.get(position);
        String label = labels.get(position);
        View row;

        switch (types.get(position)) {
            case TYPE_HEADLINE:
                row = mInflater.inflate(R.layout.search_list_item_headline, parent, false);
                ((TextView) row.findViewById(R.id.item_header)).setText(label);
                break;

            case TYPE_TEXT:
                row = mInflater.inflate(R.layout.search_list_item_text, parent, false);
                ((TextView) row.findViewById(R.id.item_header)).setText(label);
                break;

            case TYPE_ITEM:
                row = mInflater.inflate(R.layout.search_list_item_spinner, parent, false);
                // The headline before it already names the choice.
                row.findViewById(R.id.item_header).setVisibility(View.GONE);
                Spinner spinner = (Spinner) row.findViewById(R.id.item_spinner);
                // getIdentifier returns 0 when no array resource has that name; the spinner then
                // has no adapter, but the listener is still attached.
                int arrayId = mContext.getResources().getIdentifier(key, "array", mContext.getPackageName());
                if (arrayId != 0) {
                    ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(mContext, arrayId, android.R.layout.simple_spinner_item);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(spinnerAdapter);
                    int selected = sharedPreferences.getInt(key, 0);
                    // A stored position outside the array, for example after the array became
                    // shorter, is ignored, and the spinner stays on its first entry.
                    if (selected >= 0 && selected < spinnerAdapter.getCount()) {
                        spinner.setSelection(selected);
                    }
                }
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The spinner also reports its first selection, which changes nothing.
                        if (i != sharedPreferences.getInt(key, 0)) {
                            // Example: stored 2, the user picks 0, so 0 is stored and
                            // search_change is set. The spinner's initial report of position 2
                            // matches the stored value and writes nothing.
                            sharedPreferences.edit().putInt(key, i).putBoolean("search_change", true).apply();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                break;

            case TYPE_SWITCH:
                row = mInflater.inflate(R.layout.search_list_item_switch, parent, false);
                Switch itemSwitch = (Switch) row.findViewById(R.id.item_switch);
                itemSwitch.setText(label);
                // The state is set before the listener is attached, so restoring it does not count
                // as a change.
                itemSwitch.setChecked(sharedPreferences.getBoolean(key, false));
                itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // Every toggle marks the search as changed, even one back to the earlier
                        // state.
                        sharedPreferences.edit().putBoolean(key, checked).putBoolean("search_change", true).apply();
                    }
                });
                break;

            case TYPE_INPUT_TEXT:
                row = mInflater.inflate(R.layout.search_list_item_input, parent, false);
                ((TextView) row.findViewById(R.id.item_header)).setText(label);
                EditText input = (EditText) row.findViewById(R.id.item_input);
                // Filled before the watcher is added, so restoring the text writes nothing.
                input.setText(sharedPreferences.getString(key, ""));
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs after every edit, so each keystroke stores the whole current text.
                        sharedPreferences.edit().putString(key, s.toString()).putBoolean("search_change", true).apply();
                    }
                });
                break;

            default:
                // Covers TYPE_SEARCH_LIST and any other type code.
                row = getSearchListRow(mContext, mInflater, parent, sharedPreferences, key, label);
                break;
        }
        return row;
    }

    /**
     * Row that shows the values picked for key and opens SearchListActivity for key. Also used by
     * SuggestionAdapter.
     */
    static View getSearchListRow(final Context context, LayoutInflater inflater, ViewGroup parent,
                                 SharedPreferences sharedPreferences, final String key, String label) {
        View row = inflater.inflate(R.layout.search_list_item_searchlist, parent, false);
        ((TextView) row.findViewById(R.id.item_header)).setText(label);
        // Sorted copy: the set the preferences return must not be modified.
        Set<String> picked = new TreeSet<String>(sharedPreferences.getStringSet(key, new TreeSet<String>()));
        StringBuilder value = new StringBuilder();
        // Joins the sorted values with ", "; for example {"b", "a"} shows as "a, b", and an empty
        // set shows "".
        for (String item : picked) {
            if (value.length() > 0) {
                value.append(", ");
            }
            value.append(item);
        }
        ((TextView) row.findViewById(R.id.item_value)).setText(value.toString());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SearchListActivity.class);
                // The key goes in the "searchList" extra. The shown value is read only when the
                // row is built, so a new pick appears after getView runs again for this row.
                intent.putExtra("searchList", key);
                context.startActivity(intent);
            }
        });
        return row;
    }

    /**
     * The text of the string resource named key, or key itself when there is none.
     */
    static String getStringByKey(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // getIdentifier returns 0 when no string resource has that name.
        if (id == 0) {
            return key;
        }
        return context.getString(id);
    }

    private String getStringByKey(String key) {
        return getStringByKey(mContext, key);
    }

    private void addRow(int type, String key, String label) {
        // All three lists grow together; the order of add... calls is the row order.
        types.add(type);
        keys.add(key);
        labels.add(label);
    }
}
