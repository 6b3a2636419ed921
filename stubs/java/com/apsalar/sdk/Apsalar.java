// Stand-in for the Apsalar analytics SDK, which cannot be had here: events go to the device log.
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

public class Apsalar {
    private static final String TAG = "Apsalar";

    public static void startSession(Context context, String apiKey, String secret) {
        Log.d(TAG, "session started");
    }

    public static void setFBAppId(String appId) {
    }

    public static void event(String eventName) {
        Log.d(TAG, eventName);
    }

    public static void unregisterApsalarReceiver() {
    }
}
