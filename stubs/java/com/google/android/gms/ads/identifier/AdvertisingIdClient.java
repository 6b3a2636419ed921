// Stand-in for Google Play services' advertising-id client, which cannot be had here: Play services
// are absent, so the lookup fails the way it does on a device without them.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services are not available");
    }

    public static class Info {
        public String getId() {
            return "";
        }

        public boolean isLimitAdTrackingEnabled() {
            return false;
        }
    }
}
