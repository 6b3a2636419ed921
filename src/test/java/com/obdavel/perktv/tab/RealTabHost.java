package com.obdavel.perktv.tab;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code. Robolectric's default TabHost shadow finds the TabWidget through
 * the host's Activity, so a TabHost inflated in a fragment's onCreateView (the sweepstakes
 * section) has none; and its tab specs keep their indicators to themselves.
 * robolectric.properties registers both classes for every run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
