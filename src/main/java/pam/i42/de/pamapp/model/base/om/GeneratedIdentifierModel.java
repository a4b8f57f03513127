package pam.i42.de.pamapp.model.base.om;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base class for entities whose integer id the database generates. A null id means not yet
 * stored, so OrmLite's createOrUpdate inserts the object and sets the new id.
 */
public abstract class GeneratedIdentifierModel {

    public static final String COL_NAME_ID = "id";

    @DatabaseField(generatedId = true, columnName = COL_NAME_ID)
    protected Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public abstract void save();

    public abstract void delete();
}
