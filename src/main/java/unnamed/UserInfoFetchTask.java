/*
 * Built with the splash activity and injected at once. The blocking getMe call runs in the
 * background, and the result is handled on the main thread. On success it stores the user on the
 * application and queues the fraud check for the user's id and a my-courses update before leaving
 * the splash.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import com.veltaren.android.MainActivity;
import com.veltaren.android.SplashActivity;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.UdemyAPI;
import com.veltaren.android.client.helper.UdemyAPIConstants;
import com.veltaren.android.dao.model.User;
import com.veltaren.android.helper.L;
import com.veltaren.android.job.GetFraudUserJob;
import com.veltaren.android.job.JobExecuter;
import com.veltaren.android.job.UpdateMyCourses;

import javax.inject.Inject;

/**
 * Fetches the user of the restored session, then opens the deep link or the main screen. A
 * refused session is dropped and the login flow starts.
 */
public class UserInfoFetchTask extends AsyncTask<Void, Void, User> {
    final SplashActivity activity;

    @Inject
    UdemyAPI.UdemyAPIClient apiClient;
    @Inject
    JobExecuter jobExecuter;

    public UserInfoFetchTask(SplashActivity activity) {
        this.activity = activity;
        UdemyApplication.getObjectGraph().inject(this);
    }

    @Override
    protected User doInBackground(Void... params) {
        try {
            return apiClient.getMe();
        } catch (Throwable t) {
            L.e(t);
            return null;
        }
    }

    @Override
    protected void onPostExecute(User user) {
        if (user == null) {
            activity.application.removeFromSharedPref("com.veltaren.android.sa.beginnersguitar.user.bearer_token");
            // Clearing the static token as well stops the interceptor from sending it on later
            // requests in this process.
            UdemyAPIConstants.bearerToken = null;
            SplashActivity.startLoginFlow(activity);
            return;
        }
        activity.application.mUser = user;
        jobExecuter.addJob(new GetFraudUserJob(user.getId()));
        jobExecuter.addJob(new UpdateMyCourses());
        if (activity.hasDeepLink) {
            SplashActivity.startDeepLinkFlow(activity);
        } else {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }
}
