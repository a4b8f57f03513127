/*
 * Turns backend keyword JSON into Keyword rows, deletes them by id and finds keywords by a
 * fragment of their text. Values are read through JsonValues, so a missing or null field becomes 0
 * or "". A SQLException during delete is logged and rethrown as a RuntimeException. The
 * member-scoped insert does nothing for keywords.
 */
package pam.i42.de.pamapp.model.dao;

import android.util.Log;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

import pam.i42.de.pamapp.model.base.dao.ModelDao;
import pam.i42.de.pamapp.model.om.Keyword;

public class KeywordDao extends ModelDao<Keyword> {

    private static final String TAG = Keyword.class.getName();

    public KeywordDao() throws SQLException {
        super(Keyword.class);
    }

    @Override
    public void insertFromJsonObject(JSONObject jsonObject) {
        Keyword keyword = new Keyword();
        keyword.setId(JsonValues.integer(jsonObject, "id"));
        // The JSON field is named "value" and goes into the title, which lives in the column that
        // searchByInputText matches against.
        keyword.setTitle(JsonValues.text(jsonObject, "value"));
        save(keyword);
    }

    @Override
    public void insertFromJsonObjectWithMemberID(JSONObject jsonObject, String memberId) {
    }

    @Override
    public void deleteFromJsonObject(JSONObject jsonObject) {
        try {
            // A missing id is read as 0 and passed to deleteById as 0.
            deleteById(JsonValues.integer(jsonObject, "id"));
        } catch (SQLException e) {
            Log.e(TAG, "Cannot delete Keyword", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Entries whose title (column value) contains the pattern, e.g. "Bio" finds "Bio-Laden".
     */
    public List<Keyword> searchByInputText(String pattern) {
        return findLikeBy(Keyword.COL_NAME_VALUE, pattern);
    }
}
