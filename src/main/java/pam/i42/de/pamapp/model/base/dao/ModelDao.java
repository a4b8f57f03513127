/*
 * Provides a generic ORMLite data-access base for rows of type T keyed by Integer ids, wrapping
 * BaseDaoImpl into helpers that find, count, save and delete without checked exceptions. Every
 * helper except the raw-query one turns a SQLException into a log entry under the "ShopApp" tag
 * and a rethrown RuntimeException. The single-result finders are built on the list finders, and
 * the bulk save and delete methods loop over the single-row writers. Subclasses must supply the
 * three JSON hooks.
 */
package pam.i42.de.pamapp.model.base.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pam.i42.de.pamapp.model.base.DatabaseManager;

public abstract class ModelDao<T> extends BaseDaoImpl<T,Integer> implements Dao<T, Integer> {

    /**
     * Takes its connection source from the DatabaseManager singleton, so that manager's helper
     * must be ready before any subclass is constructed. A SQLException from the superclass setup
     * reaches the caller unchanged.
     */
    protected ModelDao(Class<T> dataClass) throws SQLException {
        super(DatabaseManager.getInstance().getHelper().getConnectionSource(), dataClass);
    }

    public List<T> findAll() {
        try {
            return queryForAll();
        }
        catch (SQLException e) {
            Log.e("ShopApp", "Cannot execute queryForAll().", e);
            throw new RuntimeException(e);
        }
    }

    public List<T> findAllSortedBy(String sortColumn, boolean asc) {
        QueryBuilder<T, Integer> builder = queryBuilder();
        try {
            return builder.orderBy(sortColumn, asc).query();
        }
        catch (SQLException e) {
            Log.e("ShopApp", "Cannot execute findAllSortedByOrderd().", e);
            throw new RuntimeException(e);
        }
    }

    public List<T> findBySortedBy(String findByColumn, Object findByValue, String sortByColumn, boolean asc) {
        QueryBuilder<T, Integer> builder = queryBuilder();
        try {
            // The where clause is stored on the builder itself, so the orderBy and query on the
            // next line both apply to it.
            builder.where().eq(findByColumn, findByValue);
            return builder.orderBy(sortByColumn, asc).query();
        }
        catch (SQLException e) {
            Log.e("ShopApp", "Cannot execute findBySortedBy().", e);
            throw new RuntimeException(e);
        }
    }

    public List<T> findBy(String columnName, Object value) {
        QueryBuilder<T, Integer> builder = queryBuilder();
        try {
            return builder.where().eq(columnName, value).query();
        }
        catch (SQLException e) {
            Log.e("ShopApp", "Cannot execute findBy().", e);
            throw new RuntimeException(e);
        }
    }

    public List<T> findInBy(String columnName, ArrayList<Integer> value) {
        QueryBuilder<T, Integer> builder = queryBuilder();
        try {
            return builder.where().in(columnName, value).query();
        }
        catch (SQLException e) {
            Log.e("ShopApp", "Cannot execute findInBy().", e);
            throw new RuntimeException(e);
        }
    }

    public List<T> findLikeBy(String columnName, Object value) {
        QueryBuilder<T, Integer> builder = queryBuilder();
        // A SelectArg binds the pattern as a query parameter instead of splicing it into the SQL
        // text. Its value can be set after the where clause is built because it is read when the
        // query runs.
        SelectArg selectArg = new SelectArg();
        try {
            builder.where().like(columnName, selectArg);
            // Wraps the value in % on both sides for a substring match: "ab" becomes "%ab%".
            // String concatenation turns a null value into "%null%".
            selectArg.setValue("%"+value+"%");
            return builder.query();
        }
        catch (SQLException e) {
            Log.e("ShopApp", "Cannot execute findLikeBy().", e);
            throw new RuntimeException(e);
        }
    }

    public T findOneLikeBy(String columnName, Object value) {
        List<T> list = findLikeBy(columnName, value);
        // No ordering is applied, so the result is whatever the database returns first. Null means
        // no match.
        return list.size() > 0 ? list.get(0) : null;
    }

    public T findOneBy(String columnName, Object value) {
        List<T> list = findBy(columnName, value);
        return list.size() > 0 ? list.get(0) : null;
    }

    public T findLastBy(String columnName, Object value) {
        List<T> list = findBy(columnName, value);
        // Takes the final element of the unsorted findBy result, so "last" follows the database's
        // return order, not any column. Null when nothing matches.
        return list.size() > 0 ? list.get(list.size()-1) : null;
    }

    public T findById(Integer id) {
        try {
            // ORMLite's queryForId returns null when no row has this id, so a miss is null rather
            // than an exception.
            return queryForId(id);
        }
        catch (SQLException e) {
            Log.e("ShopApp", "Cannot execute queryForId().", e);
            throw new RuntimeException(e);
        }
    }

    public long countBy(String columnName, Object value) {
        QueryBuilder<T, Integer> builder = queryBuilder();
        try {
            return builder.where().eq(columnName, value).countOf();
        }
        catch (SQLException e) {
            Log.e("ShopApp", "Cannot execute countBy().", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Subclasses define how a JSON object becomes or removes rows of T. SyncMetaDataDao implements
     * all three as no-ops.
     */
    public abstract void insertFromJsonObject(JSONObject object);
    public abstract void insertFromJsonObjectWithMemberID(JSONObject object, String memberID);
    public abstract void deleteFromJsonObject(JSONObject object);

    public void save(T object) {
        try {
            // createOrUpdate inserts when the object's id is absent or not found, and updates the
            // existing row otherwise.
            createOrUpdate(object);
        }
        catch (SQLException e) {
            Log.e("ShopApp", "Cannot persist object.", e);
            throw new RuntimeException(e);
        }
    }

    public void saveAll(List<T> list) {
        // Saves one object at a time. If one save fails, the RuntimeException stops the loop, and
        // this method does not undo rows already written.
        for (T object : list) {
            save(object);
        }
    }

    public void deleteObject(T object) {
        try {
            delete(object);
        } catch (SQLException e) {
            Log.e("ShopApp", "Cannot delete T-object", e);
            throw new RuntimeException(e);
        }
    }

    public void deleteAll() {
        // Loads every row first and then deletes them one by one, issuing one delete per row. A
        // failure part-way leaves the earlier rows already deleted.
        List<T> all = findAll();
        for(T object:all) {
            deleteObject(object);
        }
    }

    public void executeRawQueryWithoutFeedback(String query) {
        try {
            executeRaw(query);
        } catch (SQLException e) {
            // Unlike the other helpers, a failure here is only logged and not rethrown, so the
            // caller cannot tell whether the statement ran.
            Log.e("ShopApp", "Error executing raw query", e);
        }
    }
}
