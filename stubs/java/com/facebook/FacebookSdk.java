// Stand-in for the Facebook SDK, which cannot be had here (sign-in is not rebuilt).
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

}
