// Stand-in for RhythmOne's ad events, part of an ad SDK that is not rebuilt here.
package com.rhythmone.ad.sdk;

public enum RhythmEvent {
    AdLoaded, AdStarted, AdStopped, AdError, AdImpression, AdVideoStart, AdVideoComplete, AdSkipped, AdUserClose
}
