/*
 * Builds a flat JSON object of device, app, network and locale details for analytics, and
 * separately sends a user identification event to Apsalar. getDeviceParameters reads everything
 * from the application singleton, Android Settings, Build, the package manager, the "UserInfo"
 * preferences and the default Locale and TimeZone. It returns null instead of a partial object
 * when any step throws. identifyUser shares no state with it.
 */
package com.veltaren.android.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.apsalar.sdk.Apsalar;
import com.veltaren.android.UdemyApplication;
import com.veltaren.android.dao.model.User;

import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AnalyticsHelper {

    /**
     * Builds a new object on every call. Callers must handle a null result, which comes back when
     * anything inside the outer try throws, since every Throwable is caught. A null userId is sent
     * as an empty string, so the "user_id" key is always present.
     */
    public static JSONObject getDeviceParameters(String userId) {
        JSONObject parameters = new JSONObject();
        try {
            if (userId == null) {
                parameters.put("user_id", "");
            } else {
                parameters.put("user_id", userId);
            }
            parameters.put("udid", Settings.Secure.getString(UdemyApplication.getInstance()
                                                                             .getApplicationContext()
                                                                             .getContentResolver(),
                    Settings.Secure.ANDROID_ID));

            // The token is only added at the end, and only if it is not blank. A missing or
            // whitespace-only token leaves out the "deviceToken" key entirely.
            String registrationId = UdemyApplication.getInstance()
                                                    .getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
                                                    .getString("com.veltaren.android.sa.beginnersguitar.device_token", null);

            final PackageManager pm = UdemyApplication.getInstance()
                                                      .getPackageManager();
            ApplicationInfo ai;
            // A failed lookup of this package's own ApplicationInfo is handled here, so only the
            // app name falls back to "(unknown)" and the rest of the object is still built.
            try {
                ai = pm.getApplicationInfo(UdemyApplication.getInstance()
                                                           .getPackageName(), 0);
            } catch (final Exception e) {
                ai = null;
            }
            final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

            parameters.put("app_name", applicationName);
            parameters.put("appid", UdemyApplication.getInstance()
                                                    .getPackageName());
            String macAddress = UdemyApplication.getInstance()
                                                .getNetworkInfo()
                                                .getMacAddress();
            String ipAddress = UdemyApplication.getInstance()
                                               .getNetworkInfo()
                                               .getIpAddress();
            parameters.put("mac", macAddress);
            parameters.put("ip_address", ipAddress);
            parameters.put("device", Build.MODEL);
            parameters.put("system_version", Build.VERSION.RELEASE);
            // Unlike the label lookup above, a failure here is not caught locally, so the outer
            // catch discards the whole parameter set.
            parameters.put("app_version", UdemyApplication.getInstance()
                                                          .getPackageManager()
                                                          .getPackageInfo(UdemyApplication.getInstance()
                                                                                          .getPackageName(), 0).versionName);
            parameters.put("system_name", "Android OS");
            parameters.put("country", Locale.getDefault()
                                            .getCountry());
            parameters.put("lang", Locale.getDefault()
                                         .getLanguage());
            parameters.put("timezone", TimeZone.getDefault()
                                               .getDisplayName());
            // Raw offset in milliseconds, without daylight saving; for example UTC+1 gives
            // 3600000.
            parameters.put("gmtoffset", TimeZone.getDefault()
                                                .getRawOffset());

            // Fixed values sent the same way from every device.
            parameters.put("a_id", "");
            parameters.put("v_id", "");
            parameters.put("ate", "0");

            if (StringUtils.isNotBlank(registrationId)) {
                parameters.put("deviceToken", registrationId);
            }

        } catch (Throwable t) {
            L.e(t);
            parameters = null;
        }
        return parameters;
    }

    /**
     * Reports the user's e-mail and id to Apsalar as a "user_identify" event (main app only).
     */
    public static void identifyUser(String emailIdentifier, User user) {
        // Does nothing for a null user or when the running app is not the main app. A null id from
        // getId(), or any failure while sending, is only logged.
        if (user != null) {
            if (UdemyApplication.getInstance()
                                .isMainApp()) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("email", emailIdentifier);
                    data.put("userId", user.getId()
                                           .longValue());
                    Apsalar.event("user_identify", data);
                } catch (Throwable t) {
                    L.e(t);
                }
            }
        }
    }
}
