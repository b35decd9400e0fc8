/*
 * Starts a new visit with the API. When the job is added, it resets the visit refresh timestamp
 * and drops the stored visit and the interceptor's static visit token. When it runs, it reads the
 * stored UTM campaign values, clears them and requests a visit hash with them, and VisitCallback
 * receives the result. The refresh time is kept both in the interceptor's static field and in the
 * "UserInfo" preferences. Failures are logged and never retried.
 */
package com.veltaren.android.job;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.client.helper.UdemyAPIRequestInterceptor;
import com.veltaren.android.helper.Constants;
import com.veltaren.android.helper.L;

import javax.inject.Inject;

import unnamed.VisitCallback;

public class SetupVisitJob extends UdemyBaseJob {

    @Inject
    UdemyAPI.UdemyAPIClient apiClient;

    @Inject
    public UdemyApplication application;

    String utmId = null;
    String utmSource = null;
    String utmTerm = null;
    String utmMedium = null;
    String utmContent = null;
    String utmName = null;
    String utmMatchType = null;

    public SetupVisitJob() {
        super(true, Priority.USER_FACING);
    }

    @Override
    public void onAdded() {
        // Sets the refresh time to now, then discards the current visit in both preferences and
        // the interceptor.
        updateVisitRefreshTimer(application);
        application.removeFromSharedPref("com.veltaren.android.sa.beginnersguitar.visit");
        UdemyAPIRequestInterceptor.visitToken = null;
    }

    @Override
    public void onRun() {
        try {
            loadUtmParams();
            // The values are cleared before the request is made, while the job's fields still hold
            // them. So they are sent at most once, even if the request fails.
            clearUtmParams();
            // The Retrofit callback form returns at once, so onRun finishes before the visit hash
            // arrives.
            apiClient.getVisitHash(utmId, utmSource, utmTerm, utmMedium, utmMatchType, utmContent, utmName, new VisitCallback(this));
        } catch (Throwable t) {
            L.e(t);
        }

    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable t) {
        // Never retried; a failed visit setup is only logged.
        return false;
    }

    public static void updateVisitRefreshTimer(Context context) {
        // The chained assignment puts the same millisecond value in the static field and in
        // preferences.
        long refreshTime = UdemyAPIRequestInterceptor.visitLastRefreshTime = System.currentTimeMillis();
        SharedPreferences sharedPreferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("com.veltaren.android.sa.beginnersguitar.visit_refresh_timer", refreshTime);
        editor.commit();
    }

    /**
     * Returns 0 when no refresh time has ever been stored.
     */
    public static long getVisitRefreshTimer(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("com.veltaren.android.sa.beginnersguitar.visit_refresh_timer", 0);
    }

    private void loadUtmParams() {
        utmId = application.getStringFromSharedPref("utm_id");
        utmSource = application.getStringFromSharedPref("utm_source");
        utmTerm = application.getStringFromSharedPref("utm_term");
        utmMedium = application.getStringFromSharedPref("utm_medium");
        utmContent = application.getStringFromSharedPref("utm_content");
        utmName = application.getStringFromSharedPref("utm_name");
        utmMatchType = application.getStringFromSharedPref("utm_matchtype");
    }

    /**
     * Removes the keys listed in Constants.UTM_CONSTANTS_ARRAY, not the seven literal names read
     * in loadUtmParams.
     */
    private void clearUtmParams() {
        for (int x = 0; x < Constants.UTM_CONSTANTS_ARRAY.length; x++) {
            application.removeFromSharedPref(Constants.UTM_CONSTANTS_ARRAY[x]);
        }
    }
}
