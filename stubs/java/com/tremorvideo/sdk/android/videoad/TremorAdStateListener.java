// Stand-in for Tremor Video's ad state listener, part of an ad SDK that is not rebuilt here.
package com.tremorvideo.sdk.android.videoad;

public interface TremorAdStateListener {
    void adReady(boolean adAvailable);

    void adStart();

    void leftApp();

    void adComplete(boolean completed, int code);
}
