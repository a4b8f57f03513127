/*
 * Removes a member's image link rows with one DELETE filtered on the memberID column.
 */
package pam.i42.de.pamapp.model.dao;

import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import org.json.JSONObject;

import pam.i42.de.pamapp.model.base.dao.ModelDao;
import pam.i42.de.pamapp.model.om.MemberHasImages;

/**
 * The rows are written by MemberDao from a member's image1..image3.
 */
public class MemberHasImagesDao extends ModelDao<MemberHasImages> {

    /**
     * The log tag is the entity's class name, not the DAO's, so log lines show the MemberHasImages
     * name.
     */
    private static final String TAG = MemberHasImages.class.getName();

    public MemberHasImagesDao() throws SQLException {
        super(MemberHasImages.class);
    }

    @Override
    public void insertFromJsonObject(JSONObject jsonObject) {
    }

    @Override
    public void insertFromJsonObjectWithMemberID(JSONObject jsonObject, String memberId) {
    }

    @Override
    public void deleteFromJsonObject(JSONObject jsonObject) {
    }

    /**
     * Removes every row whose memberID equals memberId in one statement, and no matching row is
     * not an error. A SQLException is logged with the member id and rethrown unchecked, so callers
     * need no throws clause but still see the failure.
     */
    public void deleteWithMemberId(int memberId) {
        DeleteBuilder<MemberHasImages, Integer> builder = deleteBuilder();
        try {
            builder.where().eq(MemberHasImages.COL_NAME_MEMBER_ID, memberId);
            builder.delete();
        } catch (SQLException e) {
            Log.e(TAG, "Cannot delete MemberHasImages of member " + memberId, e);
            throw new RuntimeException(e);
        }
    }
}
