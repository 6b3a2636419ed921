// Stand-in for Facebook Audience Network, an ad SDK that is not rebuilt here.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
