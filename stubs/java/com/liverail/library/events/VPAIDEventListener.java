// Stand-in for LiveRail's VPAID event listener, part of an ad SDK that is not rebuilt here.
package com.liverail.library.events;

public interface VPAIDEventListener {
    void onEvent(VPAIDEvent event);
}
