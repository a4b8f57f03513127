/*
 * Maps one member-to-keyword link row with a generated id. MemberHasKeywordsDao saves a pair only
 * after counting it absent, and Member looks rows up by memberID.
 */
package pam.i42.de.pamapp.model.om;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = MemberHasKeywords.TABLE_NAME)
public class MemberHasKeywords {

    public static final String TABLE_NAME = "memberHasKeywords";

    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_MEMBER_ID = "memberID";
    public static final String COL_NAME_KEYWORD_ID = "keywordID";

    /**
     * The id is null until the row is inserted. There is no setter, so the database supplies every
     * id.
     */
    @DatabaseField(generatedId = true, columnName = COL_NAME_ID)
    protected Integer id;

    @DatabaseField(columnName = COL_NAME_MEMBER_ID)
    protected int memberID;

    /**
     * Filled from the JSON id of a keyword object, and matched against the parsed ids in
     * getMemberWhereKeywordIn.
     */
    @DatabaseField(columnName = COL_NAME_KEYWORD_ID)
    protected int keywordID;

    public MemberHasKeywords() {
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

    public int getKeywordID() {
        return keywordID;
    }

    public void setKeywordID(int keywordID) {
        this.keywordID = keywordID;
    }
}
