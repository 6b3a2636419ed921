/*
 * Builds the base domains and endpoint URLs used by the reward and redemption calls. Each domain
 * is picked once, when the class is initialized, from RewardsUtility.isDevlopment, and every
 * endpoint constant is concatenated from a domain at that moment.
 */
package com.jalsafen.rewardsredemption.utility;

public class RewardsConstants {
    public static final String ACTION_POINTS = "PERK.ACTION_POINTS";
    /**
     * These domain fields are public and not final, but reassigning one later does not change the
     * endpoint constants below, which were already built from the old value.
     */
    static public String TV_API_DOMAIN_NAME =  RewardsUtility.isDevlopment?"http://api-v2-dev.appserver.example/":"https://api-tv.appserver.example/";
    static public String API_DOMAIN_NAME =  RewardsUtility.isDevlopment?"http://api-v1-dev.appserver.example/":"https://api.appserver.example/";
    static public String SEARCH_API_DOMAIN_NAME = RewardsUtility.isDevlopment?"http://search-dev.appserver.example/":"http://search.appserver.example/";
    static public String PPM_API_DOMAIN_NAME = RewardsUtility.isDevlopment?"http://ppm-dev.appserver.example":"http://ppm.appserver.example";
    /**
     * Most endpoints end with "?", which RewardsWebservices.getResponse detects so it appends
     * "timestamp=..." without adding a second "?".
     */
    public static final String GET_INIT_REWARDS = TV_API_DOMAIN_NAME + "rewards/v2/init.json?";
    public static final String GET_ALL_GIFTCARDS = TV_API_DOMAIN_NAME + "rewards/v2/rewards.json?";
    public static final String GET_TWILIO_CODE = TV_API_DOMAIN_NAME + "wallet/v2/codes.json?";
    public static final String POST_TWILIO_VERIFY_CODE = TV_API_DOMAIN_NAME + "wallet/v2/verify.json?";
    public static final String REWARD_CHECKOUT = TV_API_DOMAIN_NAME + "wallet/v2/redemptions.json?";
    public static final String REDEEM_USER_INFO = TV_API_DOMAIN_NAME + "wallet/v2/info.json?";
    public static final String BID_URL_POINTS = PPM_API_DOMAIN_NAME + ":8080/#oneup/1";
    public static final String BID_URL_TOKENS = PPM_API_DOMAIN_NAME + ":8080/#koth/2";
    public static final String GET_POINTS_SWEEPS =  TV_API_DOMAIN_NAME +  "v2/sweepstakes/sweepstakes.json?";
    public static final String SWEEPS_POINTS_ENTRY = TV_API_DOMAIN_NAME +  "v3/sweepstakes/entries.json?";
    /**
     * Unlike most endpoints, this one and GET_USER_URL do not end with "?"; GET_USER_URL ends with
     * "/", so a caller is expected to add a path segment after it.
     */
    public static final String GEO_LOCATION = TV_API_DOMAIN_NAME +  "v1/geo.json";
    public static final String GET_USER_URL = TV_API_DOMAIN_NAME +  "v2/users/";

}
