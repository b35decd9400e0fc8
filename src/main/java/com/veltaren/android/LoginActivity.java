/*
 * Reads the email and password and posts them to the login endpoint. On success it writes the
 * returned access token and the email into the UserInfo preferences, then restarts the splash and
 * finishes, so the splash's session check sees the new token. On failure only a toast is shown and
 * the form stays open.
 */
package com.veltaren.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.User;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Logs in on the API, stores the session where the splash reads it and goes back to the splash.
 */
public class LoginActivity extends Activity {

    @Inject
    UdemyAPI.UdemyAPIClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Injection must happen before any click can reach login, since login uses apiClient.
        UdemyApplication.getObjectGraph().inject(this);
        findViewById(R.id.login).setOnClickListener(view -> login());
    }

    private void login() {
        EditText emailView = findViewById(R.id.email);
        EditText passwordView = findViewById(R.id.password);
        final String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // The email is trimmed but the password is taken as typed, so a password of spaces passes
        // this check. When both fields are empty, only the email field gets the error.
        if (email.isEmpty() || password.isEmpty()) {
            (email.isEmpty() ? emailView : passwordView).setError(getString(R.string.field_required));
            return;
        }
        apiClient.login(email, password, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // commit writes synchronously, so both values are stored before SplashActivity
                // starts.
                getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                        .putString("com.veltaren.android.sa.beginnersguitar.user.bearer_token", user.getAccessToken())
                        .putString("com.veltaren.android.sa.beginnersguitar.user.logged_in_user_email", email)
                        .commit();
                startActivity(new Intent(LoginActivity.this, SplashActivity.class));
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
