/*
 * Rate-limits recurring work with timestamps kept in the UserInfo preferences, reached through the
 * application instance.
 */
package com.veltaren.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltaren.android.UdemyApplication;

public class Utils {

    /**
     * True when no run is recorded under the key or the given minutes have passed since; then
     * records now as the last run.
     */
    public static boolean isJobTimeoutReached(String key, int minutes) {
        SharedPreferences preferences = UdemyApplication.getInstance().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // With minutes set to 30, the window is 1800000 ms: a run recorded 10 minutes ago returns
        // false and leaves the stamp as it is, while one recorded 31 minutes ago returns true.
        if (preferences.contains(key) && now - preferences.getLong(key, 0) < minutes * 60000L) {
            return false;
        }
        preferences.edit().putLong(key, now).commit();
        return true;
    }
}
