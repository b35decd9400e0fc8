/*
 * Background task that collects device parameters, adds the given device token, saves that token
 * in the "UserInfo" preferences and then registers the device under the given event name. Anything
 * thrown along the way is only logged, so the thread running it never sees an exception.
 */
package unnamed;

import android.content.Context;

import com.veltaren.android.UdemyApplication;
import com.veltaren.android.helper.AnalyticsHelper;
import com.veltaren.android.helper.L;

import org.json.JSONObject;

public class DeviceRegistration implements Runnable {
    final UdemyApplication application;
    final String deviceToken;
    final String eventName;

    public DeviceRegistration(UdemyApplication application, String deviceToken, String eventName) {
        this.application = application;
        this.deviceToken = deviceToken;
        this.eventName = eventName;
    }

    @Override
    public void run() {
        try {
            // The user id is passed as a string, or null when there is no user or the user has no
            // id.
            JSONObject deviceParams = AnalyticsHelper.getDeviceParameters(UdemyApplication.getUser(application) == null || UdemyApplication.getUser(application).getId() == null ? null : UdemyApplication.getUser(application).getId().toString());
            deviceParams.put("deviceToken", deviceToken);

            // store the device token in shared preferences
            application.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                    .putString("com.veltaren.android.sa.beginnersguitar.device_token", deviceToken).commit();

            UdemyApplication.registerDevice(application, eventName, deviceParams);
        } catch (Throwable t) {
            L.e(t);
        }
    }
}
