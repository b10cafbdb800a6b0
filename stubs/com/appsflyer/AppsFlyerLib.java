package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for AppsFlyer's SDK (ad attribution), whose real init cannot run here. It gives each
 * install a UID of its own and keeps the events it is given instead of sending them.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static AppsFlyerLib instance;
    private final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
            preferences.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
        events.add(eventName + " " + eventValues);
    }

    /** Each event as "NAME {key=value, ...}". */
    public List<String> getEvents() {
        return events;
    }
}
