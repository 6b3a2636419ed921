// Stand-in for LiveRail's VPAID event, part of an ad SDK that is not rebuilt here.
package com.liverail.library.events;

public class VPAIDEvent {
    private final String type;

    public VPAIDEvent(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
