/*
 * On each resume, posts a SplashCheckRunnable that holds this activity to the main looper, and the
 * visible flag tracks whether the activity is between onResume and onPause. The static flows start
 * LoginActivity, or LectureActivity with the launch intent's data URI. Both finish the given
 * activity, so back does not return to it.
 */
package com.veltaren.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.veltaren.android.lecture.LectureActivity;

import unnamed.SplashCheckRunnable;

/**
 * The launcher, which also receives the app's deep links. While visible it checks for a saved
 * session and opens the next screen.
 */
public class SplashActivity extends Activity {

    public UdemyApplication application;
    public boolean hasDeepLink;
    private boolean visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        application = (UdemyApplication) getApplication();
        // Any launch that carries a data URI counts as a deep link; UserInfoFetchTask reads this
        // flag after the user is fetched.
        hasDeepLink = getIntent().getData() != null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
        new Handler(Looper.getMainLooper()).post(new SplashCheckRunnable(this));
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
    }

    public boolean isVisible() {
        return visible;
    }

    public static void startLoginFlow(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

    public static void startDeepLinkFlow(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, activity.getIntent().getData(), activity, LectureActivity.class));
        activity.finish();
    }
}
