/*
 * Turns news JSON objects into News rows keyed by the backend id and deletes those rows by that
 * id.
 */
package pam.i42.de.pamapp.model.dao;

import android.util.Log;

import java.sql.SQLException;

import org.json.JSONObject;

import pam.i42.de.pamapp.model.base.dao.ModelDao;
import pam.i42.de.pamapp.model.om.News;

public class NewsDao extends ModelDao<News> {

    private static final String TAG = News.class.getName();

    public NewsDao() throws SQLException {
        super(News.class);
    }

    @Override
    public void insertFromJsonObject(JSONObject jsonObject) {
        // Each call builds the whole row from the JSON keys id, title and content before handing
        // it to save.
        News news = new News();
        news.setId(JsonValues.integer(jsonObject, "id"));
        news.setTitle(JsonValues.text(jsonObject, "title"));
        news.setContent(JsonValues.text(jsonObject, "content"));
        save(news);
    }

    @Override
    public void insertFromJsonObjectWithMemberID(JSONObject jsonObject, String memberId) {
    }

    @Override
    public void deleteFromJsonObject(JSONObject jsonObject) {
        // Delete needs only the id key. A SQLException is logged and rethrown unchecked.
        try {
            deleteById(JsonValues.integer(jsonObject, "id"));
        } catch (SQLException e) {
            Log.e(TAG, "Cannot delete News", e);
            throw new RuntimeException(e);
        }
    }
}
