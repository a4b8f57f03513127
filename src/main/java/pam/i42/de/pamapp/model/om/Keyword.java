/*
 * Maps a keyword row whose primary key is set from outside rather than generated, and whose title
 * lives in the value column.
 */
package pam.i42.de.pamapp.model.om;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Keyword.TABLE_NAME)
public class Keyword {

    public static final String TABLE_NAME = "keyword";

    public static final String COL_NAME_ID = "id";
    // The title is kept in the column "value", as the backend names it.
    public static final String COL_NAME_VALUE = "value";

    @DatabaseField(id = true, columnName = COL_NAME_ID)
    protected int id;

    @DatabaseField(columnName = COL_NAME_VALUE)
    protected String title = "";

    /**
     * The no-argument constructor lets ORMLite create instances when reading rows.
     */
    public Keyword() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
