// Stand-in for the Crashlytics kit, which cannot be had here: it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
