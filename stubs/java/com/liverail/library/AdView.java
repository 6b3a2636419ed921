// Stand-in for LiveRail's in-app video ad view, an ad SDK that is not rebuilt here. initAd fills
// when LR_PUBLISHER_ID is non-empty ("AdLoaded", then on startAd "AdImpression" and "AdStopped")
// and sends "AdError" otherwise; every event reaches its listeners on the main thread.
package com.liverail.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdView extends View {
    private final Map<String, List<VPAIDEventListener>> listeners = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public AdView(Context context) {
        super(context);
    }

    public void setDebug(boolean debug) {
    }

    public void addEventListener(String type, VPAIDEventListener listener) {
        if (!listeners.containsKey(type))
            listeners.put(type, new ArrayList<VPAIDEventListener>());
        listeners.get(type).add(listener);
    }

    public void initAd(Map<String, String> parameters) {
        String unit = parameters.get("LR_PUBLISHER_ID");
        send(unit != null && unit.length() > 0 ? "AdLoaded" : "AdError");
    }

    public void startAd() {
        send("AdImpression");
        send("AdStopped");
    }

    public void stopAd() {
        send("AdStopped");
    }

    private void send(final String type) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.containsKey(type))
                    for (VPAIDEventListener listener : new ArrayList<>(listeners.get(type)))
                        listener.onEvent(new VPAIDEvent(type));
            }
        });
    }
}
