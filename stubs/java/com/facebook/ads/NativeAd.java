// Stand-in for Facebook Audience Network's native ad, an ad SDK that is not rebuilt here. It fills
// when it has a placement id and fails otherwise, calling its listener on the main thread; the
// filled ad's texts name its placement.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = placementId != null && placementId.length() > 0;
                if (listener == null)
                    return;
                if (loaded)
                    listener.onAdLoaded(NativeAd.this);
                else
                    listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "Sponsored" : null;
    }

    public String getAdBody() {
        return loaded ? "Ad for placement " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Learn More" : null;
    }

    public void registerViewForInteraction(final View view) {
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onAdClicked(NativeAd.this);
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null)
            registeredView.setOnClickListener(null);
        registeredView = null;
    }
}
