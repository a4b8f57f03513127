package pam.i42.de.pamapp.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pam.i42.de.pamapp.synchronization.SynchronizerHelper;

public class HTTPHelper {

    /**
     * Posts the url-encoded form body and returns the answer's body.
     */
    public static String postStringFromURL(String urlString, String formBody) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
        try {
            urlConnection.setConnectTimeout(SynchronizerHelper.CONNECTION_TIMEOUT);
            urlConnection.setReadTimeout(SynchronizerHelper.READ_TIMEOUT);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = urlConnection.getOutputStream();
            os.write(formBody.getBytes("UTF-8"));
            os.close();

            InputStream is = urlConnection.getResponseCode() < 400
                    ? urlConnection.getInputStream() : urlConnection.getErrorStream();
            try {
                return StreamHelper.InputStremToString(is);
            } finally {
                is.close();
            }
        } finally {
            urlConnection.disconnect();
        }
    }
}
