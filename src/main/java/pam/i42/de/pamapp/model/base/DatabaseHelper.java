/*
 * Manages a SQLite database that ships as an app asset. If no database file exists yet,
 * createDataBase copies the bundled file into the app's private data directory; the OrmLite open
 * helper then opens it under the same path and onCreate adds any missing tables. One DAO per model
 * class is built lazily and cached. Two lookups map either a simple class-name string or a Class
 * object to its DAO. If the open helper creates the file before createDataBase runs, checkDataBase
 * finds it and the asset is not copied.
 */
package pam.i42.de.pamapp.model.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import pam.i42.de.pamapp.model.base.dao.ModelDao;
import pam.i42.de.pamapp.model.base.dao.SyncMetaDataDao;
import pam.i42.de.pamapp.model.base.om.SyncMetaData;
import pam.i42.de.pamapp.model.dao.CategoryDao;
import pam.i42.de.pamapp.model.dao.KeywordDao;
import pam.i42.de.pamapp.model.dao.MemberDao;
import pam.i42.de.pamapp.model.dao.MemberHasImagesDao;
import pam.i42.de.pamapp.model.dao.MemberHasKeywordsDao;
import pam.i42.de.pamapp.model.dao.MemberItemDao;
import pam.i42.de.pamapp.model.dao.NewsDao;
import pam.i42.de.pamapp.model.dao.PageDao;
import pam.i42.de.pamapp.model.dao.ProfileFieldDao;
import pam.i42.de.pamapp.model.om.Category;
import pam.i42.de.pamapp.model.om.Keyword;
import pam.i42.de.pamapp.model.om.Member;
import pam.i42.de.pamapp.model.om.MemberHasImages;
import pam.i42.de.pamapp.model.om.MemberHasKeywords;
import pam.i42.de.pamapp.model.om.MemberItem;
import pam.i42.de.pamapp.model.om.News;
import pam.i42.de.pamapp.model.om.Page;
import pam.i42.de.pamapp.model.om.ProfileField;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Serves both as the path relative to the data directory and as the asset path, so the bundled
	 * file must sit under this same relative path in assets.
	 */
	public static final String DATABASE_NAME = "databases/BewusstBesser.sqlite";
	/**
	 * Passed to the open helper, which calls onUpgrade only when this number is higher than the
	 * version stored in the file.
	 */
	public static final int DATABASE_VERSION = 1;

    /**
     * Static and set by every constructor call; checkDataBase and copyDataBase read it, so they
     * depend on a helper having been constructed first.
     */
    private static String DB_PATH;

    /**
     * A raw handle opened by openDataBase, separate from the connection the OrmLite base class
     * manages; close releases both.
     */
    private SQLiteDatabase mDataBase;
    protected Context context = null;

	/**
	 * Each DAO field starts null, is filled by its getter on first use and is reset to null by
	 * close.
	 */
	protected SyncMetaDataDao syncMetaDataDao;
	protected NewsDao newsDao;
    protected PageDao pageDao;
    protected MemberDao memberDao;
    protected CategoryDao categoryDao;
    protected KeywordDao keywordDao;
    protected ProfileFieldDao profileFieldDao;
    protected MemberHasKeywordsDao memberHasKeywordsDao;
    protected MemberItemDao memberItemDao;
    protected MemberHasImagesDao memberHasImagesDao;

    public DatabaseHelper(final Context context) {
        // The full file path is the data directory plus DATABASE_NAME; for a package named x.y
        // that gives "/data/data/x.y/databases/BewusstBesser.sqlite".
        super(context, getDbPath(context) + DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        DB_PATH = getDbPath(context);
    }

    public void createDataBase() throws IOException{
        // check if database exist and copy from assets dir it is necessary
        boolean mDataBaseExist = checkDataBase();
        // Copies only when no file exists at the path, so a database already present is never
        // overwritten. A copy failure surfaces as an Error, not an IOException, so a catch for
        // IOException around this call does not catch it.
        if(!mDataBaseExist) {
            try {
                copyDataBase();
                Log.i("BewusstBesser", "database created");
            }
            catch(IOException mIOException){
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    public boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DATABASE_NAME);
        // Tests only that a file exists; any file at that path counts, whatever it contains.
        return dbFile.exists();
    }

    private void copyDataBase() throws IOException{
        // ensure file.dirs exists:
        File dbFile = new File(DB_PATH + DATABASE_NAME);
        // On a fresh install the databases/ subdirectory does not exist yet, and FileOutputStream
        // cannot create the file without it.
        dbFile.getParentFile().mkdirs();

        //Open your local db as the input stream
        InputStream myinput = context.getAssets().open(DATABASE_NAME);
        // Path to the just created empty db
        String outfilename = DB_PATH + DATABASE_NAME;
        //Open the empty db as the output stream
        OutputStream myoutput = new FileOutputStream(outfilename);
        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop. Each pass writes only the bytes
        // actually read, so a 2348-byte asset is written as 1024 + 1024 + 300.
        while ((length = myinput.read(buffer))>0){
            myoutput.write(buffer, 0, length);
        }
        //Close the streams
        myoutput.flush();
        myoutput.close();
        myinput.close();
    }

    public boolean openDataBase() throws SQLException {
        //Open the database
        mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

	@Override
	public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource) {
		// Runs when the open helper treats the database as new. createTableIfNotExists skips
		// tables that already exist, such as those in a copied asset, so the calls are repeatable.
		try {
			TableUtils.createTableIfNotExists(connectionSource, SyncMetaData.class);
			TableUtils.createTableIfNotExists(connectionSource, News.class);
            TableUtils.createTableIfNotExists(connectionSource, Page.class);
            TableUtils.createTableIfNotExists(connectionSource, Category.class);
            TableUtils.createTableIfNotExists(connectionSource, Keyword.class);
            TableUtils.createTableIfNotExists(connectionSource, Member.class);
            TableUtils.createTableIfNotExists(connectionSource, ProfileField.class);
            TableUtils.createTableIfNotExists(connectionSource, MemberHasKeywords.class);
            TableUtils.createTableIfNotExists(connectionSource, MemberItem.class);
            TableUtils.createTableIfNotExists(connectionSource, MemberHasImages.class);

			// Runs only after all tables exist. An SQLException from any step is logged and
			// swallowed: the remaining steps are skipped and opening the database still goes
			// ahead.
			getSyncMetaDataDao().init();
		} catch (final SQLException e) {
			Log.e("BewusstBesser", "Cannot execute SQL", e);
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db,
			final ConnectionSource connectionSource, final int oldVersion,
			final int newVersion) {
		// TODO Upgrade path
	}

	/**
	 * Matches exact, case-sensitive simple names. An unknown name, including "SyncMetaData",
	 * returns null instead of throwing, unlike getDaoForClasse, and a null className throws
	 * NullPointerException. The DAO's findById may itself return null for an absent id.
	 */
	public Object findObjectByIdForClassName(final Integer id, final String className) {
		Object o = null;
			if (className.equals("News"))
				o = getNewsDao().findById(id);
            else if (className.equals("Page"))
                o = getPageDao().findById(id);
            else if (className.equals("Member"))
                o = getMemberDao().findById(id);
            else if (className.equals("ProfileField"))
                o = getProfileFieldDao().findById(id);
            else if (className.equals("Category"))
                o = getCategoryDao().findById(id);
            else if (className.equals("Keyword"))
                o = getKeywordDao().findById(id);
            else if (className.equals("MemberHasKeywords"))
                o = getMemberHasKeywordsDao().findById(id);
            else if (className.equals("MemberItem"))
                o = getMemberItemDao().findById(id);
            else if (className.equals("MemberHasImages"))
                o = getMemberHasImagesDao().findById(id);

		return o;
	}

	@Override
	public void close() {
		// Closes the OrmLite connection first, then the raw handle, then drops every cached DAO so
		// that later getter calls build fresh ones.
		super.close();
		if (mDataBase != null) {
			mDataBase.close();
		}
		newsDao = null;
        pageDao = null;
        memberDao = null;
        profileFieldDao = null;
		syncMetaDataDao = null;
        categoryDao = null;
        keywordDao = null;
        memberHasKeywordsDao = null;
        memberItemDao = null;
        memberHasImagesDao = null;
	}

	public ModelDao<?> getDaoForClasse(final Class<?> clazz) {
		ModelDao<?> dao = null;
		// Compares fully qualified names, so a class with the same simple name in another package
		// does not match. Every unlisted class, SyncMetaData included, throws instead of returning
		// null.
		final String className = clazz.getName();

        if (className.equals(News.class.getName())) {
            dao = getNewsDao();
        } else if (className.equals(Page.class.getName())) {
            dao = getPageDao();
        } else if (className.equals(Member.class.getName())) {
            dao = getMemberDao();
        } else if (className.equals(ProfileField.class.getName())) {
            dao = getProfileFieldDao();
        } else if (className.equals(Category.class.getName())) {
            dao = getCategoryDao();
        } else if (className.equals(Keyword.class.getName())) {
            dao = getKeywordDao();
        } else if (className.equals(MemberHasKeywords.class.getName())) {
            dao = getMemberHasKeywordsDao();
        } else if (className.equals(MemberItem.class.getName())) {
            dao = getMemberItemDao();
        } else if (className.equals(MemberHasImages.class.getName())) {
            dao = getMemberHasImagesDao();
        } else {
			throw new RuntimeException("Cannot find Dao for Class: "
					+ clazz.getSimpleName());
		}

		return dao;
	}

	/**
	 * Every getter follows this pattern: build once on the first call, cache in the field, reuse
	 * afterwards. A construction SQLException is logged and rethrown unchecked, so callers need
	 * not declare SQLException.
	 */
	public SyncMetaDataDao getSyncMetaDataDao() {
		if (syncMetaDataDao == null) {
			try {
				syncMetaDataDao = new SyncMetaDataDao();
			} catch (final SQLException e) {
				Log.e("BewusstBesser", "Cannot create SyncMetaDataDao", e);
				throw new RuntimeException(e);
			}
		}

		return syncMetaDataDao;
	}

	public NewsDao getNewsDao() {
		if (newsDao == null) {
			try {
				newsDao = new NewsDao();
			} catch (final SQLException e) {
				Log.e("BewusstBesser", "Cannot create NewsDao", e);
				throw new RuntimeException(e);
			}
		}

		return newsDao;
	}

    public PageDao getPageDao() {
        if (pageDao == null) {
            try {
                pageDao = new PageDao();
            } catch (final SQLException e) {
                Log.e("BewusstBesser", "Cannot create PageDao", e);
                throw new RuntimeException(e);
            }
        }

        return pageDao;
    }

    public MemberDao getMemberDao() {
        if (memberDao == null) {
            try {
                memberDao = new MemberDao();
            } catch (final SQLException e) {
                Log.e("BewusstBesser", "Cannot create MemberDao", e);
                throw new RuntimeException(e);
            }
        }

        return memberDao;
    }

    public ProfileFieldDao getProfileFieldDao() {
        if (profileFieldDao == null) {
            try {
                profileFieldDao = new ProfileFieldDao();
            } catch (final SQLException sqlException) {
                Log.e("BewusstBesser", "Cannot create profileFieldDao", sqlException);
                throw new RuntimeException(sqlException);
            }
        }

        return profileFieldDao;
    }

    public CategoryDao getCategoryDao() {
        if (categoryDao == null) {
            try {
                categoryDao = new CategoryDao();
            } catch (final SQLException sqlException) {
                Log.e("BewusstBesser", "Cannot create categoryDao", sqlException);
                throw new RuntimeException(sqlException);
            }
        }

        return categoryDao;
    }

    public KeywordDao getKeywordDao() {
        if (keywordDao == null) {
            try {
                keywordDao = new KeywordDao();
            } catch (final SQLException sqlException) {
                Log.e("BewusstBesser", "Cannot create keywordDao", sqlException);
                throw new RuntimeException(sqlException);
            }
        }

        return keywordDao;
    }

    public MemberHasKeywordsDao getMemberHasKeywordsDao() {
        if (memberHasKeywordsDao == null) {
            try {
                memberHasKeywordsDao = new MemberHasKeywordsDao();
            } catch (final SQLException sqlException) {
                Log.e("BewusstBesser", "Cannot create memberHasKeywordsDao", sqlException);
                throw new RuntimeException(sqlException);
            }
        }

        return memberHasKeywordsDao;
    }

    public MemberItemDao getMemberItemDao() {
        if (memberItemDao == null) {
            try {
                memberItemDao = new MemberItemDao();
            } catch (final SQLException sqlException) {
                Log.e("BewusstBesser", "Cannot create memberItemDao", sqlException);
                throw new RuntimeException(sqlException);
            }
        }

        return memberItemDao;
    }

    public MemberHasImagesDao getMemberHasImagesDao() {
        if (memberHasImagesDao == null) {
            try {
                memberHasImagesDao = new MemberHasImagesDao();
            } catch (final SQLException sqlException) {
                Log.e("BewusstBesser", "Cannot create memberHasImagesDao", sqlException);
                throw new RuntimeException(sqlException);
            }
        }

        return memberHasImagesDao;
    }

    /**
     * Get the absolute path on the file system where the database is stored. The separator character
     * is appended.
     */
    public static String getDbPath(Context context) {
        // The root is fixed and the package name comes from the application context, so for
        // package x.y the result is "/data/data/x.y/", ready for DATABASE_NAME to be appended
        // directly.
        return "/data/data/" + context.getApplicationContext().getPackageName() + "/";
    }
}
