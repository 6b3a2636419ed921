// Stand-in for AerServ's ad request settings, part of an ad SDK that is not rebuilt here.
package com.aerserv.sdk;

import android.content.Context;

import java.util.List;

public class AerServConfig {
    final String placement;
    AerServEventListener listener;

    public AerServConfig(Context context, String placement) {
        this.placement = placement;
    }

    public AerServConfig setKeywords(List<String> keywords) {
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }

    public AerServConfig setDebug(boolean debug) {
        return this;
    }

    public AerServConfig setVerbose(boolean verbose) {
        return this;
    }
}
