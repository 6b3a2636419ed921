// Stand-in for Fabric's crash-reporting SDK, which cannot be had here: starting it with its kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
