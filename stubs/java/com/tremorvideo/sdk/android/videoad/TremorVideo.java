// Stand-in for Tremor Video's ad SDK, which is not rebuilt here. loadAd reports an ad ready when
// initialize was given a non-empty app id and none otherwise; showAd plays it to completion. The
// listener hears each step on the main thread.
package com.tremorvideo.sdk.android.videoad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TremorVideo {
    private static String appId;
    private static TremorAdStateListener listener;

    public static void initialize(Context context, String id) {
        appId = id;
    }

    public static void setAdStateListener(TremorAdStateListener l) {
        listener = l;
    }

    public static void loadAd() {
        final boolean available = appId != null && appId.length() > 0;
        post(new Runnable() {
            @Override
            public void run() {
                listener.adReady(available);
            }
        });
    }

    public static boolean showAd(Activity activity, int requestCode) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.adStart();
                listener.adComplete(true, 0);
            }
        });
        return true;
    }

    public static void destroy() {
    }

    private static void post(final Runnable step) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    step.run();
            }
        });
    }
}
