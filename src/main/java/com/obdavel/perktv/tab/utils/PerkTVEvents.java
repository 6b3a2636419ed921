/*
 * Collects fixed event-name strings as public constants, so every caller uses the same spelling
 * for each key. Receivers compare them as plain text, so editing a value changes the key itself,
 * not only the constant.
 */
package com.obdavel.perktv.tab.utils;

public class PerkTVEvents {

    public static final String EVENT_USER_REGISTERED ="android-perk-tv-tab-registered";
    public static final String EVENT_VIDEO_STARTED = "android-perk-tv-tab-video-play-started";
    public static final String EVENT_COUNTDOWN_SCREEN = "android-perk-tv-tab-video-countdown";
    public static final String EVENT_REWARD_SCREEN = "android-perk-tv-tab-rewards-screen";
    public static final String EVENT_INVITE_SCREEN = "android-perk-tv-tab-invite-screen";
    /**
     * From here on the values drop the long hyphenated prefix used above and mix camel case with
     * shorter hyphenated forms, so searching by that prefix misses them.
     */
    public static final String EVENT_INACTIVITY_LAUNCH = "areYouWatching_Launch";
    public static final String EVENT_INACTIVITY_YESTAP = "areYouWatching_YesTap";
    public static final String EVENT_RATEVIDEO_EARNTKN = "earnToken_ratevideo";
    public static final String EVENT_RATEVIDEO_THUMBSDW = "rateVideo_thumbsDown";
    public static final String EVENT_RATEVIDEO_THUMBSUP = "rateVideo_thumbsUp";
    public static final String EVENT_CURRENCY_MENU_TAP= "android-perk-tv-tab-currency-menu-tap";
    public static final String EVENT_SWEEPS_TAP= "menu-sweepstakes-tap";
    public static final String EVENT_SWEEPS_FEATURED= "sweepstakes-featured-select";
    public static final String EVENT_SWEEPS_ALL= "sweepstakes-all-select";
    public static final String EVENT_SWEEPS_SUBMIT= "sweepstakes-submit-entry";
    public static final String EVENT_SWEEPS_FAIL= "sweepstakes-not-enough-tokens";
    public static final String EVENT_SWEEPS_SUCCESS= "sweepstakes-entry-success";


}
