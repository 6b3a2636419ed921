package com.jalsafen.rewardsredemption.utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State shared by the rewards screens: the host app's session and device headers, and the
 * development switch that picks the API hosts.
 */
public class RewardsUtility {
    public static boolean isDevlopment = false;

    // Session and headers handed over by SpendPoints.init / SpendTokens.init.
    public static String ACCESSTOKEN = "";
    public static String DEVICE_INFO = "";
    public static String DEVICE_UA = "";
    public static String DEVICEID = "";
    public static String DEVICE_TYPE = "";
    public static String USER_AGENT_WEBVIEW = "";

    // Badge balance (available + pending, or the value after a spend), available points, tokens.
    public static String PERKBALANCE = "0";
    public static String PERKPOINTS = "0";
    public static String PERKTOKENS = "0";

    // The reward being redeemed.
    public static String _rewardId = "";
    public static String _rewardImageUrl = "";

    // Reward type title -> uuid, and brand name -> terms, from the init call.
    public static HashMap<String, String> rewardTypes = new HashMap<String, String>();
    public static HashMap<String, String> rewardBrands = new HashMap<String, String>();

    // Gift cards in server (price) order, and their A-Z copy.
    public static ArrayList<GiftCardModel> allGiftCards = new ArrayList<GiftCardModel>();
    public static ArrayList<GiftCardModel> a_zGiftCards = new ArrayList<GiftCardModel>();

    // Sweepstakes caches, points and tokens; the featured lists hold the same objects.
    public static ArrayList<WinPrizesModel> sweepsAll = new ArrayList<WinPrizesModel>();
    public static ArrayList<WinPrizesModel> sweepsFeatured = new ArrayList<WinPrizesModel>();
    public static ArrayList<WinPrizesModel> sweepsAll_tokens = new ArrayList<WinPrizesModel>();
    public static ArrayList<WinPrizesModel> sweepsFeaturedTokens = new ArrayList<WinPrizesModel>();

    /** Cache-busting value of the timestamp parameter: epoch seconds. */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
