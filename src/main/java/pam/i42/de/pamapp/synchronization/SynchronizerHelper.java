/*
 * Runs a blocking HTTP GET for the synchronizer and returns the response body as a string.
 */
package pam.i42.de.pamapp.synchronization;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

import pam.i42.de.pamapp.model.base.DatabaseHelper;
import pam.i42.de.pamapp.util.StreamHelper;

public class SynchronizerHelper {

	/**
	 * Both timeouts are 300000 ms, i.e. five minutes.
	 */
	public static final int CONNECTION_TIMEOUT = 300000;
	public static final int READ_TIMEOUT = 300000;
	public static final String REQUEST_METHOD_GET = "GET";
	public static final String SYNC_URL = "http://sync.example//api/";

	/**
	 * clazz and databaseHelper are instance state; the static request method does not read them.
	 */
	@SuppressWarnings("rawtypes")
	Class clazz = null;

	protected DatabaseHelper databaseHelper;

	/**
	 * A timeout is rethrown as an unchecked RuntimeException that stops the caller. Other I/O or
	 * protocol errors are logged and return null, so callers must handle a null result.
	 */
	public static String getStringFromURL(String urlString) {

		URL url;
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		String content = null;

		try {
			
			url = new URL(urlString);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			urlConnection.setReadTimeout(READ_TIMEOUT);
			urlConnection.setRequestMethod(REQUEST_METHOD_GET);
			urlConnection.setRequestProperty("User-Agent", "http.useragent");

			urlConnection.connect();

			is = urlConnection.getInputStream();

			content = StreamHelper.InputStremToString(is);
			
			
		} catch (SocketTimeoutException ste) {
			Log.e("PamApp", "SocketTimeOutException", ste);
			throw new RuntimeException(ste);
			
			
		} catch (ClientProtocolException e) {
			Log.i("PamApp", "Cannot execute request1.");
			return null;
		} catch (IOException e) {
			Log.i("PamApp", "Cannot execute request2a.");
			return null;
		} finally {
			// On every path, including the early returns, the connection is disconnected and the
			// stream closed.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("PamApp", "Cannot close InputStream.", e);
				}

			}

		}

		return content;

	}

	public DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}

	public void setDatabaseHelper(DatabaseHelper databaseHelper) {
		this.databaseHelper = databaseHelper;
	}

}
