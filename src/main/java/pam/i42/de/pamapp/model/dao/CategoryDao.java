/*
 * Turns backend category JSON into Category rows and deletes them by id. Values are read through
 * JsonValues, so a missing or null field becomes 0 or "". A SQLException during delete is logged
 * and rethrown as a RuntimeException. The member-scoped insert does nothing for categories.
 */
package pam.i42.de.pamapp.model.dao;

import android.util.Log;

import java.sql.SQLException;

import org.json.JSONObject;

import pam.i42.de.pamapp.model.base.dao.ModelDao;
import pam.i42.de.pamapp.model.om.Category;

public class CategoryDao extends ModelDao<Category> {

    private static final String TAG = Category.class.getName();

    public CategoryDao() throws SQLException {
        super(Category.class);
    }

    @Override
    public void insertFromJsonObject(JSONObject jsonObject) {
        Category category = new Category();
        // The backend id is set directly, so the local row carries the same id; a missing id
        // becomes 0. The title is stored still HTML-escaped, and SuggestionAdapter unescapes it
        // for display.
        category.setId(JsonValues.integer(jsonObject, "id"));
        category.setKey(JsonValues.text(jsonObject, "key"));
        category.setTitle(JsonValues.text(jsonObject, "title"));
        save(category);
    }

    @Override
    public void insertFromJsonObjectWithMemberID(JSONObject jsonObject, String memberId) {
    }

    @Override
    public void deleteFromJsonObject(JSONObject jsonObject) {
        try {
            // A missing or non-numeric id is read as 0 and passed to deleteById as 0.
            deleteById(JsonValues.integer(jsonObject, "id"));
        } catch (SQLException e) {
            Log.e(TAG, "Cannot delete Category", e);
            throw new RuntimeException(e);
        }
    }
}
