/*
 * Stores a member's profile fields from JSON, drops all fields of a member, returns one field per
 * label across the table, and finds fields whose key/value pairs match a search. Member ids arrive
 * as a String in the JSON hook and as an int in the delete. The search builds an ORMLite Where on
 * its clause stack, so the order of the clause calls decides the SQL. SQL failures are logged and
 * rethrown as RuntimeException.
 */
package pam.i42.de.pamapp.model.dao;

import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import pam.i42.de.pamapp.model.base.dao.ModelDao;
import pam.i42.de.pamapp.model.om.ProfileField;

public class ProfileFieldDao extends ModelDao<ProfileField> {

    private static final String TAG = ProfileField.class.getName();

    public ProfileFieldDao() throws SQLException {
        super(ProfileField.class);
    }

    @Override
    public void insertFromJsonObject(JSONObject jsonObject) {
    }

    /**
     * Inserts or updates the field {id, key, label, value, type, sort} by its id; a field without
     * an id gets a generated one.
     */
    @Override
    public void insertFromJsonObjectWithMemberID(JSONObject jsonObject, String memberId) {
        ProfileField profileField = new ProfileField();
        // An id of 0 or less is not set, which leaves the Integer id null so the database assigns
        // one. A positive id is written through because the id column allows inserting generated
        // ids.
        int id = JsonValues.integer(jsonObject, "id");
        if (id > 0) {
            profileField.setId(id);
        }
        // memberId is trimmed and parsed, so " 7 " becomes 7. A non-number throws
        // NumberFormatException before anything is saved.
        profileField.setMemberID(Integer.parseInt(memberId.trim()));
        profileField.setKey(JsonValues.text(jsonObject, "key"));
        profileField.setLabel(JsonValues.text(jsonObject, "label"));
        profileField.setValue(JsonValues.text(jsonObject, "value"));
        profileField.setType(JsonValues.text(jsonObject, "type"));
        profileField.setSort(JsonValues.integer(jsonObject, "sort"));
        save(profileField);
    }

    @Override
    public void deleteFromJsonObject(JSONObject jsonObject) {
    }

    public void deleteWithMemberId(int memberId) {
        DeleteBuilder<ProfileField, Integer> builder = deleteBuilder();
        try {
            // One DELETE removes every field of the member. A SQLException is logged and rethrown
            // unchecked.
            builder.where().eq(ProfileField.COL_NAME_MEMBER_ID, memberId);
            builder.delete();
        } catch (SQLException e) {
            Log.e(TAG, "Cannot delete ProfileFields of member " + memberId, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * One field per label, the first by sort, in sort order.
     */
    public List<ProfileField> getDistinctProfileField() {
        List<ProfileField> distinct = new ArrayList<ProfileField>();
        Set<String> labels = new HashSet<String>();
        // Rows come sorted by sort ascending, and HashSet.add returns false for a label already
        // seen. With "Phone" at sort 2 and again at sort 5, only the sort-2 row is kept. Labels
        // are compared exactly, including case.
        for (ProfileField profileField : findAllSortedBy(ProfileField.COL_NAME_SORT, true)) {
            if (labels.add(profileField.getLabel())) {
                distinct.add(profileField);
            }
        }
        return distinct;
    }

    /**
     * The fields whose key is one of names and whose value is LIKE the value at the same position
     * (e.g. "zipcode" with "12%"), among the members in memberIds unless that list is empty.
     */
    public List<ProfileField> getMemberWithProfileParameter(ArrayList<String> names, ArrayList<String> values, ArrayList<Integer> memberIds) {
        // values must have at least as many entries as names, because values.get(i) is read for
        // each i. An empty names list returns an empty list without a query, and memberIds is then
        // ignored.
        if (names.isEmpty()) {
            return new ArrayList<ProfileField>();
        }
        QueryBuilder<ProfileField, Integer> builder = queryBuilder();
        try {
            Where<ProfileField, Integer> where = builder.where();
            // Each pass pushes one clause, key = name AND value LIKE value, onto the Where stack.
            // SelectArg binds both strings as parameters, so a quote inside a value is not read as
            // SQL.
            for (int i = 0; i < names.size(); i++) {
                where.and(where.eq(ProfileField.COL_NAME_KEY, new SelectArg(names.get(i))),
                        where.like(ProfileField.COL_NAME_VALUE, new SelectArg(values.get(i))));
            }
            // or(n) pops the last n clauses and joins them, so a field matches if any pair
            // matches; with one pair, the single clause already stands. Names [zipcode, city] with
            // values [12%, Ber%] give (key=zipcode AND value LIKE 12%) OR (key=city AND value LIKE
            // Ber%).
            if (names.size() > 1) {
                where.or(names.size());
            }
            // The IN clause is pushed next, and and(2) joins it with the group before it, giving
            // for example ... AND memberID IN (3, 5). An empty memberIds list leaves the member
            // filter out entirely.
            if (!memberIds.isEmpty()) {
                where.in(ProfileField.COL_NAME_MEMBER_ID, memberIds);
                where.and(2);
            }
            return builder.query();
        } catch (SQLException e) {
            Log.e(TAG, "Cannot execute getMemberWithProfileParameter()", e);
            throw new RuntimeException(e);
        }
    }
}
