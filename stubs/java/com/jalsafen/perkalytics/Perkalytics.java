// Stand-in for the maker's analytics library, which no registry serves: events go to the device log.
package com.jalsafen.perkalytics;

import android.util.Log;

import java.util.HashMap;

public class Perkalytics {
    private static final String TAG = "Perkalytics";

    public static void init(String apiKey, String deviceInfo) {
        Log.d(TAG, "init " + deviceInfo);
    }

    public static void setDevlopmentMode(boolean development) {
    }

    public static void event(String name, HashMap<String, Object> segment) {
        Log.d(TAG, name + " " + segment);
    }
}
