// Stand-in for BrightRoll's ad delegate, part of an ad SDK that is not rebuilt here.
package com.brightroll.androidsdk;

import android.app.Activity;

public interface AdDelegate {
    void adFetched(Ad ad);

    void adFetchFailed(Ad ad);

    void adDismissed(Ad ad);

    Activity getAdActivity();

    void adDidImpression();

    void adDidFirstQuartile();

    void adDidMidpoint();

    void adDidThirdQuartile();

    void adDidClick();

    void adDidCompletion();
}
