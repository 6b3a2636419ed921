package com.obdavel.perktv.tab.utils;

import com.facebook.ads.NativeAd;
import com.jalsafen.rewardsredemption.utility.RewardsConstants;

/**
 * App-wide constants and the flags that screens hand to each other. The URLs take the same
 * development or production hosts as the rewards library, so issProd must be a compile-time
 * constant: the app sets the rewards development mode from it before those hosts are read.
 */
public class AppConstants
{
    public static final boolean issProd = false;

    public static final String DEVICE_TYPE = "tv_tablet_android";

    private static final String TV_API = RewardsConstants.TV_API_DOMAIN_NAME;
    private static final String WEB = RewardsConstants.API_DOMAIN_NAME;

    // Signed GETs whose parameters follow, so they end with "?".
    public static final String APP_TRAILERS_PLAYLIST = TV_API + "v2/apps/trailers.json?";
    public static final String VIDEO_TRAILERS_PLAYLIST = TV_API + "v2/movies/trailers.json?";
    public static final String POPULAR_PLAYLIST_URL = TV_API + "v2/popular/playlists.json?";
    public static final String GET_VIDEO_DATA_URL = TV_API + "v2/videos/data.json?";
    public static final String WATERFALLv3_URL = TV_API + "v3/waterfall.json?";
    public static final String SETTINGS_URL = TV_API + "v1/settings.json?";
    public static final String PN_NOTIFICATIONID_SEND = TV_API + "v1/notifications/opened.json?";
    public static final String SEARCH_VIDEOS_URL = RewardsConstants.SEARCH_API_DOMAIN_NAME + "v1/search.json?";

    // Path prefixes: an id (or token) and ".json" are appended.
    public static final String POPULAR_SUB_PLAYLIST_URL = TV_API + "v2/popular/playlists/";
    public static final String SINGLE_APP_TRAILER_URL = TV_API + "v2/apps/trailers/";
    public static final String SINGLE_VIDEO_TRAILER_URL = TV_API + "v2/movies/trailers/";
    public static final String SINGLE_POPULAR_TRAILER_URL = TV_API + "v2/popular/videos/";
    public static final String GET_USER_URL = RewardsConstants.GET_USER_URL;
    public static final String ASSIGN_DEVICE = RewardsConstants.GET_USER_URL;

    // Signed GETs with no parameters: "?timestamp=" is appended.
    public static final String GET_SWEEPS = TV_API + "v2/sweepstakes/sweepstakes.json";
    public static final String GEO_LOCATION = RewardsConstants.GEO_LOCATION;
    public static final String GET_RFC = TV_API + "v1/time.json";

    // Signed POSTs.
    public static final String LOGIN_URL = TV_API + "v2/login.json";
    public static final String REGISTER_URL = TV_API + "v2/users.json";
    public static final String VIDEO_VIEW_URL = TV_API + "v2/videos/views.json";
    public static final String TOKEN_DATA_URL = TV_API + "v2/videos/ratings.json";
    public static final String SWEEPS_ENTRY = RewardsConstants.SWEEPS_POINTS_ENTRY;
    public static final String referralValidate = TV_API + "v2/referrals.json";
    public static final String FEEDBACK_URL = TV_API + "v1/feedback.json";

    // Web pages.
    public static final String MY_ACCOUNT_URL = WEB + "account";
    public static final String FORGOT_PASSWORD_URL = WEB + "password/forgot";
    public static final String PRIVACY_POLICY_URL = WEB + "privacy";
    public static final String TERMS_AND_CONDIIONS_URL = WEB + "terms";
    public static final String USER_AGENT_INTERNAL = " TabApp/";

    public static NativeAd nativeAd;
    public static int videoResumePos = 0;

    public static int bonusAdFilled = 0;
    public static String bonusAdSDK = "none";

    // Filled from the server settings.
    public static int bonusAds = 0;
    public static String active_duration = "";
    public static String video_session_timeout = "";
    public static String lr_duration = "";

    public static boolean _idleActivated = false;
    public static boolean _noInternetDialog = false;
    public static boolean _NoCurrencyCall = false;
    public static boolean _registeredUser = false;
    public static String _currentSelected = "";
    public static String _pnSweepsID = "";
}
