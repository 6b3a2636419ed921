// Stand-in for BrightRoll's real-time bidding settings, part of an ad SDK that is not rebuilt here.
package com.brightroll.androidsdk;

import android.content.Context;

public class RTB {
    public static void init(Context context) {
    }

    public void setAppUrl(String url) {
    }
}
