/*
 * Process-wide entry point: on creation it stores itself in a static, builds the object graph from
 * AppModule and queues SetupVisitJob. Other code reaches the graph and the application through the
 * static getters. It also uses this class to read and write string values in the UserInfo
 * preferences, to get Wi-Fi address details, and to check which variant the is_ufb_app boolean
 * resource selects.
 */
package com.veltaren.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.apsalar.sdk.Apsalar;
import com.veltaren.android.dao.model.User;
import com.veltaren.android.job.JobExecuter;
import com.veltaren.android.job.SetupVisitJob;

import dagger.ObjectGraph;

import org.json.JSONObject;

public class UdemyApplication extends Application {

    private static UdemyApplication instance;
    private static ObjectGraph objectGraph;

    public String mLoggedUserEmail;
    // The user fetched at launch.
    public User mUser;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The graph must exist before the job is added, because JobExecuter's injector calls
        // getObjectGraph for each job it receives.
        objectGraph = ObjectGraph.create(new AppModule(this));
        objectGraph.get(JobExecuter.class).addJob(new SetupVisitJob());
    }

    public static UdemyApplication getInstance() {
        return instance;
    }

    public static ObjectGraph getObjectGraph() {
        return objectGraph;
    }

    public static User getUser(UdemyApplication application) {
        return application.mUser;
    }

    /**
     * Forwards the event name and params to the imported static event call.
     */
    public static void registerDevice(UdemyApplication application, String eventName, JSONObject params) {
        Apsalar.event(eventName, params);
    }

    private SharedPreferences getUserInfo() {
        return getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public String getStringFromSharedPref(String key) {
        return getUserInfo().getString(key, null);
    }

    /**
     * commit writes synchronously, so a read right after this sees the value;
     * getStringFromSharedPref returns null for a key never written.
     */
    public void addToSharedPref(String key, String value) {
        getUserInfo().edit().putString(key, value).commit();
    }

    public void removeFromSharedPref(String key) {
        getUserInfo().edit().remove(key).commit();
    }

    public NetworkInfo getNetworkInfo() {
        return new NetworkInfo(((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo());
    }

    public boolean isUfbApp() {
        return getResources().getBoolean(R.bool.is_ufb_app);
    }

    public boolean isMainApp() {
        return !isUfbApp();
    }

    /**
     * The device's Wi-Fi connection: MAC and IP address as Strings.
     */
    public static class NetworkInfo {
        final WifiInfo wifiInfo;

        NetworkInfo(WifiInfo wifiInfo) {
            this.wifiInfo = wifiInfo;
        }

        public String getMacAddress() {
            return wifiInfo.getMacAddress();
        }

        public String getIpAddress() {
            return Formatter.formatIpAddress(wifiInfo.getIpAddress());
        }
    }
}
