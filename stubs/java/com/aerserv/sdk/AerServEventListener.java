// Stand-in for AerServ's event listener, part of an ad SDK that is not rebuilt here.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
