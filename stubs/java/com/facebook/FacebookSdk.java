// Stand-in for the Facebook SDK, which cannot be had here (sign-in is not rebuilt): initialising it does nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
