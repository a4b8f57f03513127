/*
 * Maps a row of the category table: a local integer id, a key and a display title. Both strings
 * default to empty text rather than null.
 */
package pam.i42.de.pamapp.model.om;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Category.TABLE_NAME)
public class Category {

    public static final String TABLE_NAME = "category";

    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_KEY = "key";
    public static final String COL_NAME_TITLE = "title";

    // The local id (the Synchronizer maps the backend's id through category_merge).
    @DatabaseField(id = true, columnName = COL_NAME_ID)
    protected int id;

    @DatabaseField(columnName = COL_NAME_KEY)
    protected String key = "";

    @DatabaseField(columnName = COL_NAME_TITLE)
    protected String title = "";

    /**
     * ORMLite needs this no-argument constructor to build objects from rows it reads.
     */
    public Category() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
