/*
 * Turns page JSON objects into Page rows keyed by the backend id, including the type string that
 * tells pages apart, and deletes those rows by that id.
 */
package pam.i42.de.pamapp.model.dao;

import android.util.Log;

import java.sql.SQLException;

import org.json.JSONObject;

import pam.i42.de.pamapp.model.base.dao.ModelDao;
import pam.i42.de.pamapp.model.om.Page;

public class PageDao extends ModelDao<Page> {

    private static final String TAG = Page.class.getName();

    public PageDao() throws SQLException {
        super(Page.class);
    }

    @Override
    public void insertFromJsonObject(JSONObject jsonObject) {
        // Each call builds a fresh Page from the keys id, title, content and type, then hands it
        // to save.
        Page page = new Page();
        page.setId(JsonValues.integer(jsonObject, "id"));
        page.setTitle(JsonValues.text(jsonObject, "title"));
        page.setContent(JsonValues.text(jsonObject, "content"));
        page.setType(JsonValues.text(jsonObject, "type"));
        save(page);
    }

    @Override
    public void insertFromJsonObjectWithMemberID(JSONObject jsonObject, String memberId) {
    }

    @Override
    public void deleteFromJsonObject(JSONObject jsonObject) {
        // Only the JSON id picks the row to delete. A SQLException is logged and rethrown
        // unchecked.
        try {
            deleteById(JsonValues.integer(jsonObject, "id"));
        } catch (SQLException e) {
            Log.e(TAG, "Cannot delete Page", e);
            throw new RuntimeException(e);
        }
    }
}
