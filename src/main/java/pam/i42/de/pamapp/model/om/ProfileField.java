/*
 * Maps one profile field of a member: the owning memberID, a key matched exactly in searches, a
 * label that getDistinctProfileField groups on, a value matched with LIKE, a type and a sort
 * position. ProfileFieldDao writes it from JSON and deletes it by member. Member reads its own
 * fields ordered by sort.
 */
package pam.i42.de.pamapp.model.om;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ProfileField.TABLE_NAME)
public class ProfileField {

    // The Synchronizer's raw INSERT names this table.
    public static final String TABLE_NAME = "profileField";

    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_MEMBER_ID = "memberID";
    public static final String COL_NAME_KEY = "key";
    public static final String COL_NAME_LABEL = "label";
    public static final String COL_NAME_VALUE = "value";
    public static final String COL_NAME_TYPE = "type";
    public static final String COL_NAME_SORT = "sort";

    // Generated when a row comes without an id (the Synchronizer's raw INSERT); a field from the
    // backend keeps the backend's id, which allowGeneratedIdInsert lets through.
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = COL_NAME_ID)
    protected Integer id;

    /**
     * Ties the field to a member. ProfileFieldDao.deleteWithMemberId and Member.getProfileFields
     * both filter on this column.
     */
    @DatabaseField(columnName = COL_NAME_MEMBER_ID)
    protected int memberID;

    @DatabaseField(columnName = COL_NAME_KEY)
    protected String key = "";

    @DatabaseField(columnName = COL_NAME_LABEL)
    protected String label = "";

    @DatabaseField(columnName = COL_NAME_VALUE)
    protected String value = "";

    @DatabaseField(columnName = COL_NAME_TYPE)
    protected String type = "";

    /**
     * sort defaults to 0, so fields saved without a sort share one position, and their order among
     * themselves is left to the database.
     */
    @DatabaseField(columnName = COL_NAME_SORT)
    protected Integer sort = 0;

    public ProfileField() {
    }

    public Integer getId() {
        return id;
    }

    /**
     * Takes an Integer so that null can mean not yet stored. ProfileFieldDao calls it only for ids
     * above 0.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public int getMemberID() {
        return memberID;
    }

    public void setMemberID(int memberID) {
        this.memberID = memberID;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }
}
