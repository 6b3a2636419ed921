package com.jalsafen.rewardsredemption.utility;

/**
 * State shared by the rewards screens: the host app's session and device headers, and the
 * development switch that picks the API hosts.
 */
public class RewardsUtility {
    public static boolean isDevlopment = false;
}
