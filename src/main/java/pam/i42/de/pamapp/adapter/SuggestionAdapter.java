/*
 * Builds the rows of a form list in the order the add methods are called and binds each row's
 * input to the private "BewusstBesser" preferences. Each add method records a type, a preference
 * key and a display label through addRow. getView then inflates the layout for that type and loads
 * the stored value into the row. Text fields write every edit back under their key, and the
 * spinner writes the selected position. Search-list rows are built by
 * SearchAdapter.getSearchListRow from the same preferences. Every spinner row uses one category
 * list, which each addItemSpinner call fills again.
 */
package pam.i42.de.pamapp.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;

import pam.i42.de.pamapp.R;
import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.model.om.Category;

/**
 * Rows of the suggestion form. The values live in the "BewusstBesser" preferences, where
 * SuggestionActivity reads them when sending. Every row has a TextView item_header, which
 * SuggestionActivity colours when the field is missing.
 */
public class SuggestionAdapter extends BaseAdapter {

    /**
     * Row kinds picked by the switch in getView; TYPE_SEARCH_LIST has no case of its own and is
     * handled by the default branch.
     */
    private static final int TYPE_HEADLINE = 0;
    private static final int TYPE_INPUT_TEXT = 1;
    private static final int TYPE_TWO_INPUT_TEXT = 2;
    private static final int TYPE_SPINNER = 3;
    private static final int TYPE_SEARCH_LIST = 4;

    private Context mContext;
    private LayoutInflater mInflater;
    private SharedPreferences sharedPreferences;
    /**
     * types, keys and labels are parallel lists where index i of each describes row i; addRow is
     * the only writer and appends to all three, so their sizes stay equal.
     */
    private ArrayList<Integer> types = new ArrayList<Integer>();
    private ArrayList<String> keys = new ArrayList<String>();
    private ArrayList<String> labels = new ArrayList<String>();
    /**
     * Index 0 is the empty entry, so a stored position of 0 means no category was chosen, and
     * position n is the nth category in key order.
     */
    private List<String> categoryTitles = new ArrayList<String>();

    public SuggestionAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The values outlive this adapter, so a rebuilt form shows what was typed or picked
        // before.
        sharedPreferences = context.getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE);
    }

    public void addHeadlineText(String text) {
        // The text serves as both key and label; getView never reads the key of a headline row.
        addRow(TYPE_HEADLINE, text, text);
    }

    /**
     * A text field stored under label (as given, e.g. an HTML-escaped profile field label).
     */
    public void addItemInputText(String label) {
        // The key keeps the escaped form so it matches the label as the caller gave it, while the
        // header shows the unescaped text, e.g. "Stra&szlig;e" is shown as "Straße".
        addRow(TYPE_INPUT_TEXT, label, StringEscapeUtils.unescapeHtml4(label));
    }

    /**
     * Zip and city fields, stored as "search_zip" and "search_city".
     */
    public void addItemTwoInputText(String label) {
        // The label doubles as the key, but getView stores this row's two fields under the fixed
        // keys "search_zip" and "search_city", so the key is not used for storage.
        addRow(TYPE_TWO_INPUT_TEXT, label, label);
    }

    /**
     * An empty entry, then the categories sorted by key; the position is stored under key.
     */
    public void addItemSpinner(String key) {
        // Clearing first keeps a second call from appending the categories twice.
        categoryTitles.clear();
        categoryTitles.add("");
        // The stored value is a list position rather than a category id, so it only keeps pointing
        // at the same category while this ascending key order and the set of categories stay
        // unchanged.
        List<Category> categoryList = DatabaseManager.getInstance().getHelper().getCategoryDao().findAllSortedBy("key", true);
        for (Category category : categoryList) {
            categoryTitles.add(StringEscapeUtils.unescapeHtml4(category.getTitle()));
        }
        // The header text is looked up by key through SearchAdapter rather than passed in.
        addRow(TYPE_SPINNER, key, SearchAdapter.getStringByKey(mContext, key));
    }

    /**
     * A row that opens SearchListActivity for key and shows the values picked there.
     */
    public void addItemSeachList(String key) {
        // This row type falls to the default branch of getView, which hands key and label to
        // SearchAdapter.
        addRow(TYPE_SEARCH_LIST, key, SearchAdapter.getStringByKey(mContext, key));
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
        // Row ids are positions, since rows are only ever appended.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new view and attaches fresh listeners
        // to it.
        final String key = keys.get(position);
        String label = labels.get(position);
        View row;

        switch (types.get(position)) {
            case TYPE_HEADLINE:
                row = mInflater.inflate(R.layout.search_list_item_headline, parent, false);
                ((TextView) row.findViewById(R.id.item_header)).setText(label);
                break;

            case TYPE_INPUT_TEXT:
                row = mInflater.inflate(R.layout.search_list_item_input, parent, false);
                ((TextView) row.findViewById(R.id.item_header)).setText(label);
                bindInput((EditText) row.findViewById(R.id.item_input), key);
                break;

            case TYPE_TWO_INPUT_TEXT:
                row = mInflater.inflate(R.layout.suggestion_list_item_two_input, parent, false);
                ((TextView) row.findViewById(R.id.item_header)).setText(label);
                bindInput((EditText) row.findViewById(R.id.item_zip), "search_zip");
                bindInput((EditText) row.findViewById(R.id.item_city), "search_city");
                break;

            case TYPE_SPINNER:
                row = mInflater.inflate(R.layout.search_list_item_spinner, parent, false);
                ((TextView) row.findViewById(R.id.item_header)).setText(label);
                Spinner spinner = (Spinner) row.findViewById(R.id.item_spinner);
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, categoryTitles);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerAdapter);
                // A missing value gives 0, the empty entry. The range check skips a stored
                // position that is out of range for the current list, e.g. 5 when only 3
                // categories exist.
                int selected = sharedPreferences.getInt(key, 0);
                if (selected >= 0 && selected < categoryTitles.size()) {
                    spinner.setSelection(selected);
                }
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The check skips a write when the reported position equals the stored
                        // one, as it does for the selection set just above.
                        if (i != sharedPreferences.getInt(key, 0)) {
                            sharedPreferences.edit().putInt(key, i).apply();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                break;

            default:
                // Covers TYPE_SEARCH_LIST; SearchAdapter gets the same preferences, so values
                // picked in SearchListActivity show up in this row.
                row = SearchAdapter.getSearchListRow(mContext, mInflater, parent, sharedPreferences, key, label);
                break;
        }
        return row;
    }

    private void bindInput(EditText input, final String key) {
        // The stored text is set before the watcher is added, so loading the value does not write
        // it straight back.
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
                // Every keystroke is saved under the key with apply, which does not block the UI
                // thread; clearing the field stores "".
                sharedPreferences.edit().putString(key, s.toString()).apply();
            }
        });
    }

    /**
     * Adds one entry to each of the three parallel lists, so a row is fully described by a single
     * index.
     */
    private void addRow(int type, String key, String label) {
        types.add(type);
        keys.add(key);
        labels.add(label);
    }
}
