// Stand-in for Facebook's app-events analytics, which cannot be had here: events go to the device log.
package com.facebook.appevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.d(TAG, eventName);
    }

    public static void activateApp(Activity activity) {
        Log.d(TAG, "activate " + activity.getLocalClassName());
    }

    public static void deactivateApp(Activity activity) {
        Log.d(TAG, "deactivate " + activity.getLocalClassName());
    }
}
