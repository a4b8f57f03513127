/*
 * Lets the user log in with a username and password, or request an account or a new password by
 * email. The login button posts the username and a Base64 copy of the password as a URL-encoded
 * form through PostRequestTask, which runs in the background. When the response counts as success,
 * the task stores pref_is_login as true in private shared preferences and starts
 * ProfileListActivity; otherwise it shows an error toast. The two other buttons open a mail
 * chooser with a prepared subject and text.
 */
package pam.i42.de.pamapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pam.i42.de.pamapp.util.HTTPHelper;

public class LoginActivity extends Activity {

    EditText usernameEditText;
    EditText passwordEditText;
    Context mContext;
    /**
     * Opened in onCreate and its editor taken once there; PostRequestTask reuses that editor to
     * write the login flag.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_metadata);


        usernameEditText = (EditText) findViewById(R.id.list2);
        passwordEditText = (EditText) findViewById(R.id.listFragment);
        Button loginButton = (Button) findViewById(R.id.item_button);
        Button newUserButton = (Button) findViewById(R.id.item_text);
        Button passwordForgotButton = (Button) findViewById(R.id.item_editText);
        mContext = this;
        sharedPreferences = getSharedPreferences("BewusstBesser", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both fields must hold at least one character; otherwise no request is sent and
                // the R.string.search_price_to toast appears.
                if((usernameEditText.getText().length() > 0) && (passwordEditText.getText().length() > 0)) {
                    String urlString = "http://backend.example//api/login/APP_ID_PLACEHOLDER";

                    String username = String.valueOf(usernameEditText.getText());
                    String password = String.valueOf(passwordEditText.getText());
                    byte[] data = new byte[0];
                    try {
                        // The password goes out as its UTF-8 bytes in Base64. Base64.DEFAULT ends
                        // its output with a line break, so pw becomes cHc= plus a newline, which
                        // the form encoding below turns into cHc%3D%0A.
                        data = password.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String passwordBase64 = Base64.encodeToString(data, Base64.DEFAULT);
                    String postString = null;
                    try {
                        // form values are URL-encoded so '&', '=' and '+' survive the request
                        postString = "username=" + URLEncoder.encode(username, "UTF-8")
                                + "&password=" + URLEncoder.encode(passwordBase64, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    new PostRequestTask(mContext).execute(urlString, postString);
                } else {
                    CharSequence errorMsg = getResources().getString(R.string.search_price_to);
                    Toast toast = Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        newUserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The subject is the fixed prefix joined directly to the resource text, with no
                // separator.
                String subject = "BewusstBesser" + getResources().getString(R.string.search_price_for);
                String text = getResources().getString(R.string.search_lodging);
                sendEmail("support@mail.example", subject, text);
            }
        });

        passwordForgotButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String subject = "BewusstBesser" + getResources().getString(R.string.search_label);
                String text = getResources().getString(R.string.search_hint);
                sendEmail("support@mail.example", subject, text);
            }
        });

    }

    private void sendEmail(String to, String subject, String text) {

        // ACTION_SEND with type message/rfc822 inside a chooser lets the user pick a mail app. If
        // no app handles it, startActivity throws ActivityNotFoundException, which becomes a short
        // toast.
        Intent i = new Intent(Intent.ACTION_SEND);

        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, text);


        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Post Request Task
     */
    private class PostRequestTask extends AsyncTask<Object, Void, String> {
        Context mContext;

        public PostRequestTask(Context context) {
            mContext = context;
        }


        @Override
        protected String doInBackground(Object... params) {
            // params[0] is the URL and params[1] the form body, matching the order passed to
            // execute.
            String urlString = (String) params[0];
            String data = (String) params[1];
            String successMsg = "";

            // A failed request is logged and leaves successMsg empty, which onPostExecute treats
            // as a failed login.
            try {
                successMsg = HTTPHelper.postStringFromURL(urlString, data);
            } catch (Exception e) {
                Log.e("BewusstBesser", "PostRequestTask Exception: " + e.getMessage());
                e.printStackTrace();
            }

            return successMsg;
        }

        @Override
        protected void onPostExecute(final String successMsg) {
            // Login counts as successful when the response contains success or 200. apply writes
            // the flag asynchronously, so ProfileListActivity starts without waiting for the disk
            // write.
            if (successMsg.contains("success") || successMsg.contains("200")) {
                editor.putBoolean("pref_is_login", true);
                editor.apply();

                Intent intent = new Intent(mContext, ProfileListActivity.class);
                startActivity(intent);

            } else {
                CharSequence errorMsg = mContext.getResources().getString(R.string.search_price_from);
                Toast toast = Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
}
