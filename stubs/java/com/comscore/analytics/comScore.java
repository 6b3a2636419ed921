// Stand-in for the comScore audience-measurement SDK, which cannot be had here: it tracks whether
// the app is in the foreground and logs the changes.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public class comScore {
    private static final String TAG = "comScore";
    private static int foreground;

    public static void setAppContext(Context context) {
    }

    public static void setCustomerC2(String c2) {
    }

    public static void setPublisherSecret(String secret) {
    }

    public static void enableAutoUpdate(int intervalSeconds, boolean foregroundOnly) {
    }

    public static void onEnterForeground() {
        foreground++;
        Log.d(TAG, "foreground " + foreground);
    }

    public static void onExitForeground() {
        foreground--;
        Log.d(TAG, "foreground " + foreground);
    }
}
