/*
 * Runs the app once from start to finish and checks nothing. It starts the local API server from
 * the data file, then launches SplashActivity with the package's own launch intent. It waits until
 * the splash has started a next screen and the visit preference is stored, then prints that
 * screen's class and every stored preference.
 */
package com.veltaren.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: the API stand-in with its data file, then the launcher activity
 * under Robolectric from the intent Android launches it with. Not one of the tests: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before the test, so requests made while the activity starts find the server
        // already listening.
        TestSupport.startServer("stubs/api-data.json");
    }

    @Test
    public void start() throws Exception {
        UdemyApplication application = UdemyApplication.getInstance();
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        SharedPreferences preferences = application.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Waits on both conditions, because a started screen does not mean the visit is stored
        // yet; await fails the run after ten seconds if either never appears.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null
                && preferences.contains("com.veltaren.android.sa.beginnersguitar.visit"));
        // getNextStartedActivity takes the intent that peekNextStartedActivity only looked at.
        System.out.println("Opened: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        System.out.println("Stored: " + preferences.getAll());
    }
}
