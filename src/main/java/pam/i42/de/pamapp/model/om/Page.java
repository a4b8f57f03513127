/*
 * Maps a page row keyed by the backend id, with title, content and a type string that tells kinds
 * of pages apart. PageDao fills all four from JSON.
 */
package pam.i42.de.pamapp.model.om;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Page.TABLE_NAME)
public class Page {

    public static final String TABLE_NAME = "page";

    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_TITLE = "title";
    public static final String COL_NAME_CONTENT = "content";
    public static final String COL_NAME_TYPE = "type";

    /**
     * The id is not generated: PageDao sets it from the JSON id and deletes rows by it.
     */
    @DatabaseField(id = true, columnName = COL_NAME_ID)
    protected int id;

    /**
     * Title and content default to "", so a page built without them still holds text rather than
     * null.
     */
    @DatabaseField(columnName = COL_NAME_TITLE)
    protected String title = "";

    @DatabaseField(columnName = COL_NAME_CONTENT)
    protected String content = "";

    // "imprint" for the imprint page.
    @DatabaseField(columnName = COL_NAME_TYPE)
    protected String type = "";

    public Page() {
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
