/*
 * Checks the email and password fields, posts them to the login endpoint on an AsyncTask and reads
 * the JSON answer with Gson. Code "1" stores the user's details and the logged-in flag through
 * ApiParamsBuilder; "-1" and any other code show the server's message in an alert. The button
 * stays disabled while the request runs.
 */
package com.evrolia.ustaz_abubeker_ahmed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.helpers.ApiClient;
import app.helpers.ApiParamsBuilder;
import app.helpers.MainScreenHelper;
import okhttp3.RequestBody;

/**
 * Email and password login. A successful login stores the user and opens the main screen, or
 * goes back to the screen that opened it when the "from" extra is "app".
 */
public class LoginActivity extends AppCompatActivity {

    private static final String LOGIN_URL = "https://server.example/app/public/api/v1/login";

    MainScreenHelper helper;
    EditText emailText, passwordText;
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        helper = new MainScreenHelper(this);
        emailText = findViewById(R.id.et_login_email);
        passwordText = findViewById(R.id.et_login_password);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        // Only the email is trimmed; the password is sent exactly as typed, so leading or trailing
        // spaces count.
        final String email = emailText.getText().toString().trim();
        final String password = passwordText.getText().toString();
        if (email.isEmpty()) {
            emailText.setError(getString(R.string.err_enter_email));
            emailText.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            passwordText.setError(getString(R.string.err_enter_password));
            passwordText.requestFocus();
            return;
        }
        // The network check comes after both field checks, so empty fields are reported even when
        // offline.
        if (!helper.isNetworkConnected()) {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return;
        }
        // Apart from the email and password, every argument to buildApiRequest is a 0, an empty
        // string or null.
        final RequestBody body = helper.buildApiRequest(LOGIN_URL, 0, "", "", "", "", "", "", "", "",
                "", email, password, "", "", "", "", null);
        // Re-enabled in onPostExecute, so repeated taps cannot start a second login while one is
        // running.
        loginButton.setEnabled(false);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                return ApiClient.post(LOGIN_URL, body);
            }

            @Override
            protected void onPostExecute(String result) {
                loginButton.setEnabled(true);
                onLoginResult(result);
            }
        }.execute();
    }

    private void onLoginResult(String result) {
        JsonObject answer;
        try {
            // Text that does not parse as a JSON object lands in the catch and shows the generic
            // server error.
            answer = JsonParser.parseString(result).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            helper.showAlertDialog(getString(R.string.login_failed), getString(R.string.err_server));
            return;
        }
        // For example, code "-1" gives the unauthorized-access title, "0" the login-failed title,
        // both with the answer's message; only "1" logs in.
        String code = answer.get("code").getAsString();
        if (code.equals("-1")) {
            helper.showAlertDialog(getString(R.string.error_unauth_access), answer.get("message").getAsString());
        } else if (!code.equals("1")) {
            helper.showAlertDialog(getString(R.string.login_failed), answer.get("message").getAsString());
        } else {
            JsonObject user = answer.getAsJsonObject("data");
            ApiParamsBuilder apiParamsBuilder = new ApiParamsBuilder(this);
            // Only user_id, name, phone and email come from the answer; the remaining arguments
            // are the fixed values "", "", false, "" and "Normal".
            apiParamsBuilder.setLoginDetails(user.get("user_id").getAsString(), user.get("name").getAsString(),
                    user.get("phone").getAsString(), user.get("email").getAsString(), "", "", false, "", "Normal");
            apiParamsBuilder.setIsLogged(true);
            // With from = "app" finishing just returns to the screen below; with any other value
            // or none, the main screen is started first.
            if (!"app".equals(getIntent().getStringExtra("from"))) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }
}
