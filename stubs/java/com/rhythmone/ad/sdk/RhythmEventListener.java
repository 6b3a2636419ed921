// Stand-in for RhythmOne's event listener, part of an ad SDK that is not rebuilt here.
package com.rhythmone.ad.sdk;

import java.util.HashMap;

public interface RhythmEventListener {
    void onEvent(RhythmEvent event, HashMap<String, String> data);
}
