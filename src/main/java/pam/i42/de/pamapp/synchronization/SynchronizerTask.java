/*
 * Runs the data sync off the UI thread while a non-cancelable horizontal progress dialog is shown.
 * The caller must set the activity, database helper and context stream before execute:
 * onPreExecute uses the activity, and doInBackground hands all three to a single Synchronizer. The
 * task observes that Synchronizer and forwards each reported percent through publishProgress.
 * AsyncTask delivers those values to onProgressUpdate on the UI thread, where the bar moves, and
 * onPostExecute closes the dialog.
 */
package pam.i42.de.pamapp.synchronization;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

import pam.i42.de.pamapp.R;
import pam.i42.de.pamapp.model.base.DatabaseHelper;
import pam.i42.de.pamapp.model.base.om.SyncMetaData;

/**
 * Runs a Synchronizer for every SyncMetaData row to get, in ascending order, and shows the
 * progress the Synchronizer reports in a dialog. The result is true once the sync has run.
 */
public class SynchronizerTask extends AsyncTask<Void, Integer, Boolean> implements Observer {

    protected InputStream contextFile = null;
    protected Activity activity = null;
    protected DatabaseHelper databaseHelper = null;
    private ProgressDialog progressDialog;

    public void setContextFile(InputStream contextFile) {
        this.contextFile = contextFile;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDatabaseHelper(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.sync_progress));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Percent values from the Synchronizer are shown against a maximum of 100.
        progressDialog.setMax(100);
        // The dialog is not cancelable, so a back press cannot close it mid-sync.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Synchronizer synchronizer = new Synchronizer(databaseHelper, contextFile, activity);
        synchronizer.addObserver(this);
        for (SyncMetaData metaData : databaseHelper.getSyncMetaDataDao().findAllSortedBy(SyncMetaData.COL_NAME_ORDER, true)) {
            if (metaData.isGet()) {
                // The bar drops back to 0 before each entry, so it shows progress per entry rather
                // than for the whole run.
                publishProgress(0);
                synchronizer.get(metaData);
            }
        }
        return true;
    }

    @Override
    public void update(Observable observable, Object percent) {
        // The Observable argument must carry an Integer; any other type throws ClassCastException
        // at this cast.
        publishProgress((Integer) percent);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The isShowing check skips dismiss when the dialog is already gone.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
