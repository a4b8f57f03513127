/*
 * Reads and fills the registry of sync endpoints stored as SyncMetaData rows. getLastSyncDate
 * returns the latest last-sync time in the table. init builds one SyncMetaData per synced model,
 * filling in its class name, display name, base link, extra path params and sync type. It keeps or
 * drops entries through fixed string comparisons and persists the kept ones with the inherited
 * saveAll. The JSON hooks required by ModelDao are left empty.
 */
package pam.i42.de.pamapp.model.base.dao;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import pam.i42.de.pamapp.model.base.om.SyncMetaData;
import pam.i42.de.pamapp.model.om.Category;
import pam.i42.de.pamapp.model.om.Keyword;
import pam.i42.de.pamapp.model.om.Member;
import pam.i42.de.pamapp.model.om.MemberItem;
import pam.i42.de.pamapp.model.om.News;
import pam.i42.de.pamapp.model.om.Page;

public class SyncMetaDataDao extends ModelDao<SyncMetaData> {

    /**
     * The log tag is the model class's name, not this DAO's.
     */
    private static final String TAG = SyncMetaData.class.getName();

    public SyncMetaDataDao() throws SQLException {
        super(SyncMetaData.class);
    }

    public Date getLastSyncDate(){
        Date date = null;
        QueryBuilder<SyncMetaData, Integer> builder = queryBuilder();
        // Sorting last_sync descending and keeping one row yields the most recent sync time across
        // all endpoints.
        builder.orderBy(SyncMetaData.COL_NAME_LAST_SYNC, false);
        builder.limit(1L);
        try {
            SyncMetaData metaData = builder.queryForFirst();
            if (metaData != null) {
                date = metaData.getLastSync();
            }
        } catch (SQLException e) {
            // A failed query is logged and swallowed, so callers get null here just as for an
            // empty table.
            Log.e(TAG, "Cannot execute query", e);
        }
        return date;
    }

    /**
     * Left empty, so JSON import and delete calls on this DAO change nothing.
     */
    @Override
    public void deleteFromJsonObject(JSONObject jsonObject) {
    }

    @Override
    public void insertFromJsonObject(JSONObject jsonObject) {
    }

    @Override
    public void insertFromJsonObjectWithMemberID(JSONObject jsonObject, String memberId) {
    }

    // Registers the sync endpoints; the shop name comparisons select the build's shop variant.
    public void init() {
        SyncMetaData memberMetaData;
        SyncMetaData pageMetaData;
        SyncMetaData newsMetaData;
        SyncMetaData categoryMetaData;
        SyncMetaData keywordMetaData;
        SyncMetaData memberItemMetaData;

        newsMetaData = new SyncMetaData();
        // Both sides are differing literals, so equals is false and the negated test always
        // passes. News therefore gets its fields and order 20, after the page entry's 10.
        if(!"SHOP_ONE".equals("SHOP_TWO")) {
            newsMetaData.setClassName(News.class.getName());
            newsMetaData.setDisplayName(News.class.getSimpleName());
            newsMetaData.setLink(SyncMetaData.SYNC_URL + "news/0/");
            newsMetaData.setOrder(20);
            newsMetaData.setSyncType(SyncMetaData.SyncType.SYNC_UPDATES_ONLY);
        }


        pageMetaData = new SyncMetaData();
        pageMetaData.setClassName(Page.class.getName());
        pageMetaData.setDisplayName(Page.class.getSimpleName());
        pageMetaData.setLink(SyncMetaData.SYNC_URL + "page/");
        // False as written, so the page link stays on SYNC_URL plus "page/".
        if ("SHOP_ONE".equals("SHOP_THREE")) {
            pageMetaData.setLink("http://other-backend.example/api/" + "page/");
        }
        pageMetaData.setOrder(10);
        pageMetaData.setSyncType(SyncMetaData.SyncType.SYNC_UPDATES_ONLY);

        categoryMetaData = new SyncMetaData();
        if(!"SHOP_ONE".equals("SHOP_TWO")) {
            categoryMetaData.setClassName(Category.class.getName());
            categoryMetaData.setDisplayName(Category.class.getSimpleName());
            categoryMetaData.setLink(SyncMetaData.SYNC_URL + "category/");
            categoryMetaData.setSyncType(SyncMetaData.SyncType.SYNC_UPDATES_ONLY);
            // In SyncMetaData.getLink the extra params sit between the link and the last-sync
            // seconds, so the trailing slash keeps them apart.
            categoryMetaData.setExtraParams("YOUR_API_KEY" + "/");
        }

        // Keyword, category and member set no order and keep the int default 0.
        keywordMetaData = new SyncMetaData();
        keywordMetaData.setClassName(Keyword.class.getName());
        keywordMetaData.setDisplayName(Keyword.class.getSimpleName());
        keywordMetaData.setLink(SyncMetaData.SYNC_URL + "keyword/");
        keywordMetaData.setSyncType(SyncMetaData.SyncType.SYNC_UPDATES_ONLY);
        keywordMetaData.setExtraParams("YOUR_API_KEY" + "/");

        memberItemMetaData = new SyncMetaData();
        // False as written, so this entry stays a bare SyncMetaData and is also skipped when the
        // list is built below.
        if("SHOP_ONE".equals("SHOP_TWO")) {
            memberItemMetaData.setClassName(MemberItem.class.getName());
            memberItemMetaData.setDisplayName(MemberItem.class.getSimpleName());
            memberItemMetaData.setLink(SyncMetaData.SYNC_URL + "keywordShopTwo/");
            memberItemMetaData.setSyncType(SyncMetaData.SyncType.SYNC_UPDATES_ONLY);
            memberItemMetaData.setExtraParams("YOUR_API_KEY" + "/");
        }

        memberMetaData = new SyncMetaData();
        memberMetaData.setClassName(Member.class.getName());
        memberMetaData.setDisplayName(Member.class.getSimpleName());
        // All three comparisons are false as written, so the member link falls through to SYNC_URL
        // plus "profile/".
        if("SHOP_ONE".equals("SHOP_TWO")) {
            memberMetaData.setLink(SyncMetaData.SYNC_URL + "profileupdateShopTwo/");
        } else if ("SHOP_ONE".equals("SHOP_THREE")) {
            memberMetaData.setLink(SyncMetaData.SYNC_URL + "updestates/");

        } else if ("SHOP_FOUR".equals("SHOP_FIVE")) {
            memberMetaData.setLink(SyncMetaData.SYNC_URL + "profileupdate/");
        } else {
            memberMetaData.setLink(SyncMetaData.SYNC_URL + "profile/");
        }

        memberMetaData.setSyncType(SyncMetaData.SyncType.SYNC_UPDATES_ONLY);
        memberMetaData.setExtraParams("YOUR_API_KEY" + "/");

        // With the literals as written, the list ends up as page, keyword, news, category and
        // member: five entries saved in that order.
        List<SyncMetaData> syncList = new ArrayList<>();

        syncList.add(pageMetaData);
        syncList.add(keywordMetaData);

        if ("SHOP_ONE".equals("SHOP_TWO")) {
            syncList.add(memberItemMetaData);
        }

        if(!"SHOP_ONE".equals("SHOP_TWO")) {
            if(!"SHOP_ONE".equals("SHOP_THREE")) {
                syncList.add(newsMetaData);
            }
            syncList.add(categoryMetaData);
        }

        syncList.add(memberMetaData);
        // Each entry goes through createOrUpdate. A failure stops the loop with a RuntimeException
        // after the earlier entries have been written.
        saveAll(syncList);
    }
}
