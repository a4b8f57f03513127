/*
 * Maps a news row: an id taken from the backend JSON, plus title and content strings that default
 * to empty text.
 */
package pam.i42.de.pamapp.model.om;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = News.TABLE_NAME)
public class News {

    public static final String TABLE_NAME = "news";

    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_TITLE = "title";
    public static final String COL_NAME_CONTENT = "content";

    /**
     * The id is not generated. NewsDao sets it from the JSON id and deletes by it, so it must be
     * unique per item.
     */
    @DatabaseField(id = true, columnName = COL_NAME_ID)
    protected int id;

    @DatabaseField(columnName = COL_NAME_TITLE)
    protected String title = "";

    @DatabaseField(columnName = COL_NAME_CONTENT)
    protected String content = "";

    public News() {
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
}
