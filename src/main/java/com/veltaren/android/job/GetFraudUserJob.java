/*
 * Asks the API whether the given user is flagged and records the answer as the can_buy_courses
 * flag in the "UserInfo" preferences. A returned user whose id matches sets the flag to false. An
 * HTTP 404 sets it to true. Any other outcome leaves the stored flag unchanged.
 */
package com.veltaren.android.job;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.dao.model.User;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import retrofit.RetrofitError;

/**
 * Background job that checks whether the user is flagged as fraudulent and stores whether they may buy courses.
 */
public class GetFraudUserJob extends UdemyBaseJob {

    @Inject
    transient EventBus eventBus;
    @Inject
    transient UdemyApplication application;
    @Inject
    transient UdemyAPI.UdemyAPIClient apiClient;

    private Long userId;

    public GetFraudUserJob(Long userId) {
        super(true, Priority.USER_FACING);
        this.userId = userId;
    }

    public GetFraudUserJob(Long userId, int delayInSec) {
        super(true, Priority.USER_FACING, delayInSec);
        this.userId = userId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
        SharedPreferences sharedPreferences = application.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        try {
            User user = apiClient.checkFraudUser(userId);
            // A returned user only counts as flagged when its id equals the requested userId.
            if (user != null && user.getId()
                                    .longValue() == userId) {
                sharedPreferences.edit()
                                 .putBoolean("com.veltaren.android.sa.beginnersguitar.can_buy_courses", false)
                                 .commit();
            }
        } catch (Throwable t) {
            // Every error from the API call is caught in onRun. A 404 is read as "not flagged",
            // and network errors or other statuses leave the flag as it was.
            if (t instanceof RetrofitError) {
                RetrofitError error = (RetrofitError) t;
                if (error.getResponse() != null && error.getResponse()
                                                         .getStatus() == 404) {
                    sharedPreferences.edit()
                                     .putBoolean("com.veltaren.android.sa.beginnersguitar.can_buy_courses", true)
                                     .commit();
                }
            }
        }
    }

    @Override
    protected void onCancel() {

    }

    /**
     * Asks for a re-run for every throwable except those that isNotAuth405Exception matches.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable t) {
        return !isNotAuth405Exception(t);
    }
}
