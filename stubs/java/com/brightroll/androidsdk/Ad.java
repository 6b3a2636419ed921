// Stand-in for BrightRoll's video ad, an ad SDK that is not rebuilt here. fetch() fills when the
// site placement id is positive and fails otherwise; show() plays it through to completion and
// dismissal. The delegate hears each step on the main thread.
package com.brightroll.androidsdk;

import android.os.Handler;
import android.os.Looper;

public class Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final RTB rtb = new RTB();
    private AdDelegate delegate;
    private int placement;

    public void setDelegate(AdDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSitePlacementId(int placement) {
        this.placement = placement;
    }

    public void setHost(String host) {
    }

    public RTB getRTB() {
        return rtb;
    }

    public void fetch() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (placement > 0)
                    delegate.adFetched(Ad.this);
                else
                    delegate.adFetchFailed(Ad.this);
            }
        });
    }

    public void show() {
        main.post(new Runnable() {
            @Override
            public void run() {
                delegate.adDidImpression();
                delegate.adDidFirstQuartile();
                delegate.adDidMidpoint();
                delegate.adDidThirdQuartile();
                delegate.adDidCompletion();
                delegate.adDismissed(Ad.this);
            }
        });
    }
}
