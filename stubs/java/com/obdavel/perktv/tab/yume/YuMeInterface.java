// Stand-in for the YuMe wrapper, around an ad SDK that is not rebuilt here. YuMe is set up with
// its own placement, so the stand-in always has an ad: after initYuMeSDK it asks the home screen
// to show YuMeAdView, which reports the completed ad back through completedYume(). The calls to
// the home screen run on the main thread.
package com.obdavel.perktv.tab.yume;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class YuMeInterface {
    private static YuMeInterface instance;
    private Activity home;

    public static YuMeInterface getYuMeInterface() {
        if (instance == null)
            instance = new YuMeInterface();
        return instance;
    }

    public void setHomeView(Activity home) {
        this.home = home;
    }

    public boolean initYuMeSDK() {
        callHome("startYuMeAdsActivity");
        return true;
    }

    public void deInitYuMeSDK() {
    }

    public void cleanUp() {
    }

    /** Calls one of the home screen's public YuMe callbacks, which each player declares. */
    void callHome(final String callback) {
        final Activity target = home;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    target.getClass().getMethod(callback).invoke(target);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
