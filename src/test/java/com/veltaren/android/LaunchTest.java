/*
 * Checks the launch and login flow against the local API server. SplashActivity should open
 * MainActivity when the stored token is accepted, LoginActivity when no token is stored or the
 * server refuses it, and LectureActivity for a lecture link when no session exists. LoginActivity
 * should store the session and go back to the splash. Each test restarts the server and clears the
 * static bearer token. launch seeds the session into the UserInfo preferences before the activity
 * is built, and nextScreen drives the main looper until some activity has been started.
 */
package com.veltaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.lecture.LectureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;
import unnamed.SplashCheckRunnable;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Preference keys the app reads the session from; if they differ from the app's own keys, the
     * seeded session is never found.
     */
    private static final String TOKEN = "com.veltaren.android.sa.beginnersguitar.user.bearer_token";
    private static final String EMAIL = "com.veltaren.android.sa.beginnersguitar.user.logged_in_user_email";

    private UdemyApplication application;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer("stubs/api-data.json");
        application = UdemyApplication.getInstance();
        preferences = application.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // The bearer token is a static field that lives past a single test, so it is reset here; a
        // token restored by one test could otherwise make the next launch look logged in.
        UdemyAPIConstants.bearerToken = null;
    }

    private String launch(String token, Uri link) throws Exception {
        if (token != null) {
            // commit writes before it returns, so the session is in the preferences before the
            // splash is built and reads them.
            preferences.edit().putString(TOKEN, token).putString(EMAIL, "ana@example.com").commit();
        }
        // With a null link this is an ACTION_VIEW intent without data, which the tests treat as a
        // plain launch.
        return nextScreen(Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get());
    }

    private static String nextScreen(Activity activity) throws Exception {
        // Any started activity ends the wait, so a splash that starts nothing fails through
        // await's ten-second timeout.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void savedSessionRestoresTheUserAndOpensMyCourses() throws Exception {
        assertEquals(MainActivity.class.getName(), launch("token-ana", null));
        // The stored token is expected to be copied into the static field used for API calls.
        assertEquals("token-ana", UdemyAPIConstants.bearerToken);
        assertEquals("ana@example.com", application.mLoggedUserEmail);
        // The server's users/me route returns only the id of the user who holds the token, here 1.
        assertEquals(1L, (long) UdemyApplication.getUser(application).getId());

        // The jobs joined at launch: the fraud check and the sync that the main screen shows.
        ListView courses = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.courses);
        // The false default keeps the wait going until the fraud result has been stored as true,
        // not merely until the key exists.
        TestSupport.await(() -> courses.getAdapter().getCount() == 3
                && preferences.getBoolean("com.veltaren.android.sa.beginnersguitar.can_buy_courses", false));
        assertEquals("Guitar basics", courses.getAdapter().getItem(0).toString());
    }

    @Test
    public void refusedTokenIsDroppedForTheLoginScreen() throws Exception {
        // The server answers 401 for a token that no user holds. The splash is expected to remove
        // that token and open login.
        assertEquals(LoginActivity.class.getName(), launch("expired", null));
        assertFalse(preferences.contains(TOKEN));
    }

    @Test
    public void noSessionOpensLoginOrTheDeepLink() throws Exception {
        assertEquals(LoginActivity.class.getName(), launch(null, null));
        // The lecture link carries the type, title and file URL that LectureActivity reads.
        assertEquals(LectureActivity.class.getName(), launch(null, Uri.parse("veltaren://lecture?type=video&title=Intro&url=file:///intro.mp4")));
    }

    @Test
    public void hiddenSplashStartsNothing() {
        // The activity is only created and started, never set up in full, and the check run on it
        // is expected to start no activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().start().get();
        // The runnable is called directly on the test thread, so the result does not wait for any
        // posting or delay.
        new SplashCheckRunnable(splash).run();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void loginStoresTheSessionAndReturnsToTheSplash() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        // The server looks up the user by email, compares the password, and returns that user's
        // token as accessToken.
        login.findViewById(R.id.login).performClick();

        // A successful login hands control back to the splash, which then routes using the newly
        // stored session.
        assertEquals(SplashActivity.class.getName(), nextScreen(login));
        assertEquals("token-ana", preferences.getString(TOKEN, null));
        assertEquals("ana@example.com", preferences.getString(EMAIL, null));
    }

    @Test
    public void emptyFieldIsMarkedAndNothingSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("ana@example.com");
        // The password field is left empty.
        login.findViewById(R.id.login).performClick();

        EditText password = login.findViewById(R.id.password);
        assertEquals(login.getString(R.string.field_required), String.valueOf(password.getError()));
        // setUp cleared the server's request log, so a login POST in it could only come from this
        // click.
        assertFalse(ApiServer.requests.stream().anyMatch(r -> r.startsWith("POST /auth/login")));
    }
}
