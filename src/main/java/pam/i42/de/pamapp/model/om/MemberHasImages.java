/*
 * Maps one image link row: a generated id, the owning member's id and an image URL string.
 */
package pam.i42.de.pamapp.model.om;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = MemberHasImages.TABLE_NAME)
public class MemberHasImages {

    public static final String TABLE_NAME = "memberHasImages";

    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_MEMBER_ID = "memberID";
    public static final String COL_NAME_IMAGE_URL = "imageURL";

    /**
     * The Integer id stays null until the database generates it on insert. There is no setter, so
     * ids are never assigned by hand.
     */
    @DatabaseField(generatedId = true, columnName = COL_NAME_ID)
    protected Integer id;

    /**
     * This is the column that MemberHasImagesDao.deleteWithMemberId filters on.
     */
    @DatabaseField(columnName = COL_NAME_MEMBER_ID)
    protected int memberID;

    @DatabaseField(columnName = COL_NAME_IMAGE_URL)
    protected String imageURL = "";

    public MemberHasImages() {
    }

    public Integer getId() {
        return id;
    }

    public int getMemberID() {
        return memberID;
    }

    public void setMemberID(int memberID) {
        this.memberID = memberID;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
