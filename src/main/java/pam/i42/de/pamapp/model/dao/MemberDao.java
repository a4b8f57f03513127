/*
 * Stores backend member JSON as a Member row plus one MemberHasImages row per image, and runs the
 * member list queries. Both delete paths first remove the member's profile fields, keyword links
 * and images, then the member row. The queries filter by radius, sort with a limit, compare a
 * column against a value, or match a header fragment, optionally within one category. They are
 * built with OrmLite's QueryBuilder, and a SQLException is logged and rethrown as a
 * RuntimeException. The dependent DAOs come from DatabaseManager, so it must be initialised first.
 */
package pam.i42.de.pamapp.model.dao;

import android.location.Location;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pam.i42.de.pamapp.model.base.DatabaseHelper;
import pam.i42.de.pamapp.model.base.DatabaseManager;
import pam.i42.de.pamapp.model.base.dao.ModelDao;
import pam.i42.de.pamapp.model.om.Member;
import pam.i42.de.pamapp.model.om.MemberHasImages;

public class MemberDao extends ModelDao<Member> {

    private static final String TAG = Member.class.getName();

    public MemberDao() throws SQLException {
        super(Member.class);
    }

    /**
     * Inserts or updates the member by its id. Its profile fields and keyword links are written by
     * the Synchronizer; its image1..image3 are kept as MemberHasImages rows.
     */
    @Override
    public void insertFromJsonObject(JSONObject jsonObject) {
        Member member = new Member();
        // JsonValues defaults apply to every field: missing coordinates or ratings come in as 0.0
        // and missing texts as "", never null.
        member.setId(JsonValues.integer(jsonObject, "id"));
        member.setHeader(JsonValues.text(jsonObject, "header"));
        member.setSubheader(JsonValues.text(jsonObject, "subheader"));
        member.setEmail(JsonValues.text(jsonObject, "email"));
        member.setLatitude(JsonValues.decimal(jsonObject, "latitude"));
        member.setLongitude(JsonValues.decimal(jsonObject, "longitude"));
        member.setPremium(JsonValues.integer(jsonObject, "premium"));
        member.setRating(JsonValues.decimal(jsonObject, "rating"));
        member.setRatingCount(JsonValues.integer(jsonObject, "ratingCount"));
        member.setAvatar(JsonValues.text(jsonObject, "avatar"));
        member.setImage1(JsonValues.text(jsonObject, "image1"));
        member.setImage2(JsonValues.text(jsonObject, "image2"));
        member.setImage3(JsonValues.text(jsonObject, "image3"));

        // The first category is the member's; the Synchronizer has mapped its id to the local one.
        JSONArray categories = jsonObject.optJSONArray("categories");
        // The guards cover an absent or empty array and a first element that is not an object; in
        // those cases the category is left unset.
        if (categories != null && categories.length() > 0 && categories.optJSONObject(0) != null) {
            member.setCategory(JsonValues.integer(categories.optJSONObject(0), "id"));
        }
        save(member);

        // Image rows are replaced as a whole: the member's old rows are deleted and new ones
        // inserted, so a repeated sync does not duplicate them.
        MemberHasImagesDao memberHasImagesDao = DatabaseManager.getInstance().getHelper().getMemberHasImagesDao();
        memberHasImagesDao.deleteWithMemberId(member.getId());
        for (String imageURL : new String[] {member.getImage1(), member.getImage2(), member.getImage3()}) {
            // "" marks a missing image. Example: image1 "a.jpg", image2 "" and image3 "c.jpg" give
            // two rows.
            if (!imageURL.equals("")) {
                MemberHasImages memberHasImages = new MemberHasImages();
                memberHasImages.setMemberID(member.getId());
                memberHasImages.setImageURL(imageURL);
                memberHasImagesDao.save(memberHasImages);
            }
        }
    }

    @Override
    public void insertFromJsonObjectWithMemberID(JSONObject jsonObject, String memberId) {
    }

    @Override
    public void deleteFromJsonObject(JSONObject jsonObject) {
        try {
            deleteById(JsonValues.integer(jsonObject, "id"));
        } catch (SQLException e) {
            Log.e(TAG, "Cannot delete Member", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Also deletes the member's profile fields, keyword links and images.
     */
    @Override
    public int deleteById(Integer id) throws SQLException {
        // With a null id the dependent rows are skipped and the call is handed straight to the
        // base class.
        if (id != null) {
            // Dependent rows are removed before the member row.
            deleteMemberRows(id);
        }
        return super.deleteById(id);
    }

    /**
     * Also deletes the member's profile fields, keyword links and images.
     */
    @Override
    public int delete(Member member) throws SQLException {
        if (member != null) {
            deleteMemberRows(member.getId());
        }
        return super.delete(member);
    }

    private void deleteMemberRows(int memberId) {
        DatabaseHelper helper = DatabaseManager.getInstance().getHelper();
        helper.getProfileFieldDao().deleteWithMemberId(memberId);
        // The keyword-link DAO takes the member id as a String, unlike the other two.
        helper.getMemberHasKeywordsDao().deleteWithMemberId(String.valueOf(memberId));
        helper.getMemberHasImagesDao().deleteWithMemberId(memberId);
    }

    /**
     * The members within km of centre, among ids unless ids is empty, only premium ones when
     * justPremium, ordered by sortColumn unless it is "". The list may be changed by the caller.
     */
    public List<Member> getMemberInRadiusOf(double km, Location centre, String sortColumn, boolean asc, ArrayList<Integer> ids, boolean justPremium) {
        QueryBuilder<Member, Integer> builder = queryBuilder();
        try {
            // Only members with both coordinates non-null are loaded, since the distance check
            // needs both.
            Where<Member, Integer> where = builder.where();
            where.isNotNull(Member.COL_NAME_LATITUDE).and().isNotNull(Member.COL_NAME_LONGITUDE);
            // A null or empty ids list applies no id filter rather than returning nothing.
            if (ids != null && !ids.isEmpty()) {
                where.and().in(Member.COL_NAME_ID, ids);
            }
            // "Premium" means a premium value above 0.
            if (justPremium) {
                where.and().gt(Member.COL_NAME_PREMIUM, 0);
            }
            if (sortColumn != null && !sortColumn.equals("")) {
                // sortColumn is passed to orderBy as a column name; the distance filter below
                // keeps this order.
                builder.orderBy(sortColumn, asc);
            }

            List<Member> members = new ArrayList<Member>();
            // Location.distanceBetween writes metres into element 0; one array is reused for every
            // member.
            float[] distance = new float[1];
            for (Member member : builder.query()) {
                Location.distanceBetween(centre.getLatitude(), centre.getLongitude(),
                        member.getLatitude(), member.getLongitude(), distance);
                // Metres are converted to km and the bound is inclusive. Example: 2500 m is 2.5
                // km, which is kept for km = 3. The radius is checked in Java after all matching
                // rows are loaded.
                if (distance[0] / 1000 <= km) {
                    members.add(member);
                }
            }
            return members;
        } catch (SQLException e) {
            Log.e(TAG, "Cannot execute getMemberInRadiusOf()", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * At most limit members, among ids unless ids is empty, ordered by sortColumn unless it is "".
     */
    public List<Member> getSortMemberListWithLimit(String sortColumn, boolean asc, int limit, ArrayList<Integer> ids) {
        QueryBuilder<Member, Integer> builder = queryBuilder();
        try {
            if (ids != null && !ids.isEmpty()) {
                // Without ids no where clause is added, so all members are eligible.
                builder.where().in(Member.COL_NAME_ID, ids);
            }
            if (sortColumn != null && !sortColumn.equals("")) {
                builder.orderBy(sortColumn, asc);
            }
            // The int limit is widened to the long that OrmLite's limit takes.
            builder.limit((long) limit);
            return builder.query();
        } catch (SQLException e) {
            Log.e(TAG, "Cannot execute getSortMemberListWithLimit()", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The members whose column is greater than value, among ids unless ids is empty.
     */
    public List<Member> getMemberListGreaterThan(String column, int value, ArrayList<Integer> ids) {
        QueryBuilder<Member, Integer> builder = queryBuilder();
        try {
            // The value is bound as a query argument; column names the compared column directly.
            Where<Member, Integer> where = builder.where();
            where.gt(column, new SelectArg(value));
            if (ids != null && !ids.isEmpty()) {
                where.and().in(Member.COL_NAME_ID, ids);
            }
            return builder.query();
        } catch (SQLException e) {
            Log.e(TAG, "Cannot execute getMemberListGreaterThan()", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The members whose header contains the pattern.
     */
    public List<Member> searchByInputText(String pattern) {
        // The match is done by the base class's findLikeBy on the header column.
        return findLikeBy(Member.COL_NAME_HEADER, pattern);
    }

    /**
     * The members of the category whose header contains the pattern.
     */
    public List<Member> searchByInputTextAndCategory(String pattern, int categoryId) {
        QueryBuilder<Member, Integer> builder = queryBuilder();
        try {
            // The pattern is wrapped in % for a substring match and bound as an argument, so any %
            // or _ it contains act as LIKE wildcards.
            builder.where().like(Member.COL_NAME_HEADER, new SelectArg("%" + pattern + "%"))
                    .and().eq(Member.COL_NAME_CATEGORY, new SelectArg(categoryId));
            return builder.query();
        } catch (SQLException e) {
            Log.e(TAG, "Cannot execute searchByInputTextAndCategory()", e);
            throw new RuntimeException(e);
        }
    }
}
