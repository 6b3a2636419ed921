// Stand-in for the Crashlytics kit, which cannot be had here: crash reports stay on the device log.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
