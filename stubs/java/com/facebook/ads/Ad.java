// Stand-in for Facebook Audience Network, an ad SDK that is not rebuilt here.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
