// Stand-in for RhythmOne's video ad, an ad SDK that is not rebuilt here. initAd loads when the
// "appId" parameter is non-empty (AdLoaded) and sends AdError otherwise; startAd plays it through
// AdStarted, AdImpression, AdVideoStart, AdVideoComplete and AdStopped, on the main thread.
package com.rhythmone.ad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class RhythmOneAd {
    private final HashMap<RhythmEvent, RhythmEventListener> listeners = new HashMap<>();

    public RhythmOneAd(Context context) {
    }

    public void addRhythmEventListener(RhythmEvent event, RhythmEventListener listener) {
        listeners.put(event, listener);
    }

    public void removeRhythmEventListeners() {
        listeners.clear();
    }

    public void initAd(HashMap<String, String> parameters) {
        String appId = parameters.get("appId");
        send(appId != null && appId.length() > 0 ? RhythmEvent.AdLoaded : RhythmEvent.AdError);
    }

    public void startAd() {
        send(RhythmEvent.AdStarted, RhythmEvent.AdImpression, RhythmEvent.AdVideoStart, RhythmEvent.AdVideoComplete, RhythmEvent.AdStopped);
    }

    public void stopAd() {
    }

    public void pauseAd() {
    }

    public void resumeAd() {
    }

    private void send(final RhythmEvent... events) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (RhythmEvent event : events)
                    if (listeners.containsKey(event))
                        listeners.get(event).onEvent(event, new HashMap<String, String>());
            }
        });
    }
}
