/*
 * Maps one row of the sync_meta_data table through ORMLite annotations. Each row describes one
 * sync endpoint: the model class name it serves, its base link, extra path params, last sync time,
 * sync type, a sort order and post and get flags. getLink does not echo the stored link; it builds
 * the request URL from the link, the extra params and the last-sync time in whole seconds. save
 * and delete hand the object to the SyncMetaDataDao reached through the DatabaseManager singleton.
 */
package pam.i42.de.pamapp.model.base.om;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import pam.i42.de.pamapp.model.base.DatabaseManager;

@DatabaseTable(tableName = SyncMetaData.TABLE_NAME)
public class SyncMetaData extends GeneratedIdentifierModel {

    public static final String TABLE_NAME = "sync_meta_data";

    public static final String COL_NAME_CLASS_NAME = "class_name";
    public static final String COL_NAME_LINK = "link";
    public static final String COL_NAME_EXTRA_PARAMS = "extra_params";
    public static final String COL_NAME_DISPLAY_NAME = "display_name";
    public static final String COL_NAME_LAST_SYNC = "last_sync";
    public static final String COL_NAME_SYNC_TYPE = "sync_type";
    public static final String COL_NAME_ORDER = "order";
    public static final String COL_NAME_POST = "post";
    public static final String COL_NAME_GET = "get";

    public static final String SYNC_URL = "http://backend.example//api/";

    @DatabaseField(columnName = COL_NAME_CLASS_NAME)
    protected String className;

    @DatabaseField(columnName = COL_NAME_LINK)
    protected String link;

    @DatabaseField(columnName = COL_NAME_EXTRA_PARAMS)
    protected String extraParams;

    @DatabaseField(columnName = COL_NAME_DISPLAY_NAME)
    protected String displayName;

    /**
     * Stored as a long count of milliseconds. Null means never synced, which getLink turns into
     * "0".
     */
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG, columnName = COL_NAME_LAST_SYNC)
    protected Date lastSync;

    /**
     * Holds one of the SyncType codes: 1 for SYNC_ALL, the Java default here, or 2 for
     * SYNC_UPDATES_ONLY.
     */
    @DatabaseField(columnName = COL_NAME_SYNC_TYPE)
    protected int syncType = SyncMetaData.SyncType.SYNC_ALL;

    @DatabaseField(columnName = COL_NAME_ORDER)
    protected int order;

    /**
     * defaultValue sets the column default in the table schema to match the Java initializer, so
     * post starts off and get starts on.
     */
    @DatabaseField(columnName = COL_NAME_POST, defaultValue = "0")
    protected boolean post = false;

    @DatabaseField(columnName = COL_NAME_GET, defaultValue = "1")
    protected boolean get = true;

    public static class SyncType {
        public static final int SYNC_ALL = 1;
        public static final int SYNC_UPDATES_ONLY = 2;
    }

    public SyncMetaData() {
        super();
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Returns a composed URL rather than the value given to setLink, so a set then get does not
     * round-trip. For example, link ".../category/", extras "K/" and lastSync at 90,500 ms give
     * ".../category/K/90", since the integer division drops the leftover milliseconds.
     */
    public String getLink() {
        String _lastSync = "0";
        if (lastSync != null) {
            _lastSync = String.valueOf(lastSync.getTime() / 1000);
        }
        String extra = "";
        // Null extras add nothing. With no lastSync either, the result is the link followed by
        // "0".
        if (extraParams != null) {
            extra = extraParams;
        }

        return link + extra + _lastSync;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Date getLastSync() {
        return lastSync;
    }

    public void setLastSync(Date lastSync) {
        this.lastSync = lastSync;
    }

    public int getSyncType() {
        return syncType;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }

    public boolean isPost() {
        return post;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    public boolean isGet() {
        return get;
    }

    public void setGet(boolean get) {
        this.get = get;
    }

    @Override
    public void save() {
        // Goes through ModelDao.save, so it creates or updates the row and rethrows a failure as a
        // RuntimeException.
        DatabaseManager.getInstance().getHelper().getSyncMetaDataDao().save(this);
    }

    @Override
    public void delete() {
        // Deletes through the DAO's deleteObject, which matches the row by this object's id and
        // rethrows failures unchecked.
        DatabaseManager.getInstance().getHelper().getSyncMetaDataDao().deleteObject(this);
    }
}
