// Stand-in for Facebook Audience Network's banner sizes, part of an ad SDK that is not rebuilt here.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50, BANNER_HEIGHT_90
}
