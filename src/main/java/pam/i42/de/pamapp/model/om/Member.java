/*
 * Maps a member row keyed by the backend id: header texts, email, map position, local category, a
 * premium value, rating data, an avatar and three image strings. Besides plain getters and
 * setters, it reaches the related profile field and keyword link rows through the DatabaseManager
 * singleton, matching them on this member's id. The id must therefore be set and the helper ready
 * before those two lookups run. Number wrappers start at 0 or 0.0 and strings at empty text, so a
 * freshly built member has no null fields.
 */
package pam.i42.de.pamapp.model.om;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import pam.i42.de.pamapp.model.base.DatabaseManager;

@DatabaseTable(tableName = Member.TABLE_NAME)
public class Member {

    public static final String TABLE_NAME = "member";

    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_HEADER = "header";
    public static final String COL_NAME_SUBHEADER = "subheader";
    public static final String COL_NAME_EMAIL = "email";
    public static final String COL_NAME_LATITUDE = "latitude";
    public static final String COL_NAME_LONGITUDE = "longitude";
    public static final String COL_NAME_CATEGORY = "category";
    public static final String COL_NAME_PREMIUM = "premium";
    public static final String COL_NAME_RATING_COUNT = "ratingCount";
    public static final String COL_NAME_RATING = "rating";
    public static final String COL_NAME_AVATAR = "avatar";
    public static final String COL_NAME_IMAGE1 = "image1";
    public static final String COL_NAME_IMAGE2 = "image2";
    public static final String COL_NAME_IMAGE3 = "image3";

    // The backend's id.
    @DatabaseField(id = true, columnName = COL_NAME_ID)
    protected int id;

    @DatabaseField(columnName = COL_NAME_HEADER)
    protected String header = "";

    @DatabaseField(columnName = COL_NAME_SUBHEADER)
    protected String subheader = "";

    @DatabaseField(columnName = COL_NAME_EMAIL)
    protected String email = "";

    /**
     * Both coordinates default to 0.0, so a member whose position is never set reads as 0.0/0.0
     * rather than null.
     */
    @DatabaseField(columnName = COL_NAME_LATITUDE)
    protected Double latitude = 0.0;

    @DatabaseField(columnName = COL_NAME_LONGITUDE)
    protected Double longitude = 0.0;

    // The local category id (the Synchronizer maps the backend's id through category_merge).
    @DatabaseField(columnName = COL_NAME_CATEGORY)
    protected Integer category = 0;

    @DatabaseField(columnName = COL_NAME_PREMIUM)
    protected Integer premium = 0;

    /**
     * ratingCount and rating are stored as separate columns, and nothing in this class derives one
     * from the other.
     */
    @DatabaseField(columnName = COL_NAME_RATING_COUNT)
    protected Integer ratingCount = 0;

    @DatabaseField(columnName = COL_NAME_RATING)
    protected Double rating = 0.0;

    @DatabaseField(columnName = COL_NAME_AVATAR)
    protected String avatar = "";

    /**
     * Each of the three image columns holds one string on the member row itself, apart from the
     * memberHasImages link table.
     */
    @DatabaseField(columnName = COL_NAME_IMAGE1)
    protected String image1 = "";

    @DatabaseField(columnName = COL_NAME_IMAGE2)
    protected String image2 = "";

    @DatabaseField(columnName = COL_NAME_IMAGE3)
    protected String image3 = "";

    /**
     * ORMLite uses this no-argument constructor when it builds members from rows.
     */
    public Member() {
    }

    /**
     * The member's profile fields, ordered by sort.
     */
    public List<ProfileField> getProfileFields() {
        // Runs a fresh query on every call through the singleton's helper, filtering on memberID =
        // id and sorting ascending by sort. Nothing is cached on the Member, so repeated calls hit
        // the database again and see later sync changes.
        return DatabaseManager.getInstance().getHelper().getProfileFieldDao()
                .findBySortedBy(ProfileField.COL_NAME_MEMBER_ID, id, ProfileField.COL_NAME_SORT, true);
    }

    public List<MemberHasKeywords> getMemberHasKeywords() {
        // Returns this member's keyword link rows in whatever order findBy yields, since no sort
        // is applied. Each call queries again.
        return DatabaseManager.getInstance().getHelper().getMemberHasKeywordsDao()
                .findBy(MemberHasKeywords.COL_NAME_MEMBER_ID, id);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getSubheader() {
        return subheader;
    }

    public void setSubheader(String subheader) {
        this.subheader = subheader;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public Integer getPremium() {
        return premium;
    }

    public void setPremium(Integer premium) {
        this.premium = premium;
    }

    public Integer getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(Integer ratingCount) {
        this.ratingCount = ratingCount;
    }

    public Double getRating() {
        return rating;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }
}
