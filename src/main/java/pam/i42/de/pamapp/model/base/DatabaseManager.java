package pam.i42.de.pamapp.model.base;

import android.content.Context;

/**
 * Holds the one DatabaseHelper of the running app. Every screen calls init in onCreate; the helper
 * is only made again when the application context changes, which happens when a new Application
 * is started in the same process (for example one test after another).
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final Context context;
    private final DatabaseHelper helper;

    private DatabaseManager(Context context) {
        this.context = context;
        this.helper = new DatabaseHelper(context);
    }

    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null || instance.context != appContext) {
            instance = new DatabaseManager(appContext);
        }
    }

    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    public DatabaseHelper getHelper() {
        return helper;
    }
}
