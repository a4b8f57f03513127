/*
 * Maps member item JSON objects to rows keyed by the backend id, deletes them by that id and
 * searches them by title text. The JSON key "value" fills the title.
 */
package pam.i42.de.pamapp.model.dao;

import android.util.Log;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

import pam.i42.de.pamapp.model.base.dao.ModelDao;
import pam.i42.de.pamapp.model.om.MemberItem;

public class MemberItemDao extends ModelDao<MemberItem> {

    private static final String TAG = MemberItem.class.getName();

    public MemberItemDao() throws SQLException {
        super(MemberItem.class);
    }

    @Override
    public void insertFromJsonObject(JSONObject jsonObject) {
        // Only the keys id and value are read, and save is handed an item whose id is the JSON id.
        MemberItem memberItem = new MemberItem();
        memberItem.setId(JsonValues.integer(jsonObject, "id"));
        memberItem.setTitle(JsonValues.text(jsonObject, "value"));
        save(memberItem);
    }

    @Override
    public void insertFromJsonObjectWithMemberID(JSONObject jsonObject, String memberId) {
    }

    @Override
    public void deleteFromJsonObject(JSONObject jsonObject) {
        // The row is found by the JSON id alone, and other keys in the object are ignored. SQL
        // errors are logged and rethrown unchecked.
        try {
            deleteById(JsonValues.integer(jsonObject, "id"));
        } catch (SQLException e) {
            Log.e(TAG, "Cannot delete MemberItem", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Entries whose title (column value) contains the pattern, e.g. "Bio" finds "Bio-Laden".
     */
    public List<MemberItem> searchByInputText(String pattern) {
        return findLikeBy(MemberItem.COL_NAME_VALUE, pattern);
    }
}
