/*
 * Splash step that chooses the next flow from saved login state. With a stored bearer token it
 * restores the token and user email and starts a user-info fetch. Without one it clears both and
 * starts either the deep-link flow or the login flow.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.SplashActivity;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.client.helper.UdemyAPIConstants;

public class SplashCheckRunnable implements Runnable {
    final SplashActivity activity;

    public SplashCheckRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A splash screen that is no longer visible starts no flow.
        if (!activity.isVisible()) {
            return;
        }

        SharedPreferences userSettings = UdemyApplication.getInstance().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        if (userSettings.contains("com.veltaren.android.sa.beginnersguitar.user.bearer_token")) {
            UdemyAPIConstants.bearerToken = userSettings.getString("com.veltaren.android.sa.beginnersguitar.user.bearer_token", null);
            activity.application.mLoggedUserEmail = userSettings.getString("com.veltaren.android.sa.beginnersguitar.user.logged_in_user_email", null);
            new UserInfoFetchTask(activity).execute();
        } else {
            UdemyAPIConstants.bearerToken = null;
            activity.application.mLoggedUserEmail = null;
            // The deep-link flow needs a pending deep link, a false or missing
            // "deeplink_needs_logged_in_user" flag, and isUfbApp() returning false; if any of
            // these fails, login runs instead.
            if (activity.hasDeepLink && !userSettings.getBoolean("deeplink_needs_logged_in_user", false) && !activity.application.isUfbApp()) {
                SplashActivity.startDeepLinkFlow(activity);
            } else {
                SplashActivity.startLoginFlow(activity);
            }
        }
    }
}
