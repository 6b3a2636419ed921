// Stand-in for AerServ's interstitial ad, an ad SDK that is not rebuilt here. show() fills when
// the placement is non-empty (AD_LOADED, AD_IMPRESSION, AD_COMPLETED) and sends AD_FAILED with a
// message otherwise, on the main thread.
package com.aerserv.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AerServInterstitial {
    private final AerServConfig config;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
    }

    public void show() {
        if (config.placement != null && config.placement.length() > 0) {
            send(AerServEvent.AD_LOADED, new ArrayList<Object>());
            send(AerServEvent.AD_IMPRESSION, new ArrayList<Object>());
            send(AerServEvent.AD_COMPLETED, new ArrayList<Object>());
        } else {
            send(AerServEvent.AD_FAILED, Collections.<Object>singletonList("No fill"));
        }
    }

    public void pause() {
    }

    public void play() {
    }

    public void kill() {
    }

    private void send(final AerServEvent event, final List<Object> args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config.listener != null)
                    config.listener.onAerServEvent(event, args);
            }
        });
    }
}
