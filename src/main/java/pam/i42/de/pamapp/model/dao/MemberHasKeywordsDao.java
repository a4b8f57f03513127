/*
 * Keeps the links between members and keyword ids. It adds one link per keyword JSON object for a
 * given member without creating duplicates, looks up links by a list of keyword ids given as
 * strings, and drops all links of a member. Member ids arrive as strings and are trimmed and
 * parsed to int before use. SQL failures are logged and rethrown as RuntimeException.
 */
package pam.i42.de.pamapp.model.dao;

import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pam.i42.de.pamapp.model.base.dao.ModelDao;
import pam.i42.de.pamapp.model.om.MemberHasKeywords;

public class MemberHasKeywordsDao extends ModelDao<MemberHasKeywords> {

    private static final String TAG = MemberHasKeywords.class.getName();

    public MemberHasKeywordsDao() throws SQLException {
        super(MemberHasKeywords.class);
    }

    @Override
    public void insertFromJsonObject(JSONObject jsonObject) {
    }

    /**
     * Links the member to the keyword {id}, unless that link exists already.
     */
    @Override
    public void insertFromJsonObjectWithMemberID(JSONObject jsonObject, String memberId) {
        // The trim lets " 12 " parse as 12. A non-numeric id throws NumberFormatException and a
        // null one throws NullPointerException, both before any query runs.
        int memberID = Integer.parseInt(memberId.trim());
        int keywordID = JsonValues.integer(jsonObject, "id");
        QueryBuilder<MemberHasKeywords, Integer> builder = queryBuilder();
        try {
            builder.where().eq(MemberHasKeywords.COL_NAME_MEMBER_ID, memberID)
                    .and().eq(MemberHasKeywords.COL_NAME_KEYWORD_ID, keywordID);
            // Counting the member/keyword pair first keeps one row per pair: syncing keyword 4 for
            // member 12 twice saves only on the first call.
            if (builder.countOf() == 0) {
                MemberHasKeywords memberHasKeywords = new MemberHasKeywords();
                memberHasKeywords.setMemberID(memberID);
                memberHasKeywords.setKeywordID(keywordID);
                save(memberHasKeywords);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Cannot insert MemberHasKeywords", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deleteFromJsonObject(JSONObject jsonObject) {
    }

    /**
     * The links to any of the keyword ids, e.g. {"4", "7"}; entries that are not numbers are
     * skipped.
     */
    public List<MemberHasKeywords> getMemberWhereKeywordIn(String[] keywordIds) {
        // Each entry is trimmed and parsed on its own, so {"4", " 7", "x"} gives [4, 7] and logs
        // "x". A null entry throws NullPointerException, which this catch does not cover.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (String keywordId : keywordIds) {
            try {
                ids.add(Integer.parseInt(keywordId.trim()));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Not a keyword id: " + keywordId);
            }
        }
        // No IN query is built for an empty id list; the caller gets a new empty list instead.
        if (ids.isEmpty()) {
            return new ArrayList<MemberHasKeywords>();
        }
        return findInBy(MemberHasKeywords.COL_NAME_KEYWORD_ID, ids);
    }

    public void deleteWithMemberId(String memberId) {
        DeleteBuilder<MemberHasKeywords, Integer> builder = deleteBuilder();
        try {
            // The parse sits inside the try, but only SQLException is caught, so a non-numeric
            // memberId escapes as NumberFormatException.
            builder.where().eq(MemberHasKeywords.COL_NAME_MEMBER_ID, Integer.parseInt(memberId.trim()));
            builder.delete();
        } catch (SQLException e) {
            Log.e(TAG, "Cannot delete MemberHasKeywords of member " + memberId, e);
            throw new RuntimeException(e);
        }
    }
}
