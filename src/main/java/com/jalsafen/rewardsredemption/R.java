package com.jalsafen.rewardsredemption;

public final class R {
    public static final class bool {
        public static final int whoops_sweeps_row=0x7f090002;
    }
    public static final class color {
        public static final int black=0x7f0c0012;
        public static final int reward_pagestrip_holo=0x7f0c0062;
        public static final int white=0x7f0c008b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070015;
        public static final int sweepstext16sp=0x7f070001;
        public static final int sweepstext20sp=0x7f070002;
        public static final int sweepstext22sp=0x7f070003;
        public static final int whoops_lnr_height=0x7f070009;
    }
    public static final class drawable {
        /** Rewards drawables
         */
        public static final int australia=0x7f02003e;
        public static final int btn_bg=0x7f02004a;
        public static final int call_with_code=0x7f020058;
        public static final int canada=0x7f020059;
        public static final int clear_text=0x7f020061;
        public static final int countinue_button=0x7f020094;
        public static final int currency=0x7f020095;
        public static final int currency_token=0x7f020099;
        public static final int giftcard_buynow_bg=0x7f0200af;
        public static final int green_button_normal=0x7f0200b0;
        public static final int green_button_selected=0x7f0200b1;
        public static final int green_button_xml=0x7f0200b2;
        public static final int ic_snw=0x7f0200d7;
        public static final int india=0x7f0200ed;
        public static final int my_strip_tab=0x7f02011b;
        public static final int perk_star=0x7f02011e;
        public static final int phone_verification_box=0x7f02011f;
        public static final int rect_shape_bottom_stroke=0x7f020122;
        public static final int rect_shape_stroke=0x7f020123;
        public static final int redeem_now_btn=0x7f020124;
        public static final int reward_arrow_right=0x7f020127;
        public static final int reward_bid_to_win=0x7f020128;
        public static final int reward_get_cash=0x7f02012a;
        public static final int reward_get_tokens_pack=0x7f02012b;
        public static final int reward_gift_card=0x7f02012c;
        public static final int reward_perk_catalog_item_bg=0x7f02012d;
        public static final int reward_perk_catalog_item_points=0x7f02012e;
        public static final int reward_perk_catalog_item_points_bg=0x7f02012f;
        public static final int reward_shop_catalog=0x7f020130;
        public static final int reward_win_prize=0x7f020131;
        public static final int reward_winprizes_arrow=0x7f020132;
        public static final int rewards_email_symbol=0x7f020135;
        public static final int rewards_success_copy=0x7f020138;
        public static final int rewards_whoops_close=0x7f020139;
        public static final int shape_roundrect=0x7f020143;
        public static final int sms_with_code=0x7f020144;
        public static final int sweeps_clock_green=0x7f020148;
        public static final int sweeps_clock_red=0x7f020149;
        public static final int sweeps_tokens=0x7f02014b;
        public static final int sweeps_tokens_btn_bg=0x7f02014c;
        public static final int tab_text_color=0x7f02014d;
        public static final int token=0x7f02014e;
        public static final int token_small=0x7f020150;
        public static final int united_kingdom=0x7f020153;
        public static final int united_states=0x7f020154;
        public static final int wallet_icon=0x7f020158;
    }
    public static final class id {
        public static final int accountInfoText=0x7f0d01b7;
        public static final int accountText=0x7f0d01a9;
        public static final int addressLayout=0x7f0d01b1;
        public static final int btn_sweeps_Continue=0x7f0d01e3;
        public static final int callCode=0x7f0d00e5;
        public static final int codeVerificationSubmit=0x7f0d01eb;
        public static final int contactText=0x7f0d01ac;
        public static final int countryCode=0x7f0d01a6;
        public static final int countryFlag=0x7f0d01a5;
        public static final int countryName=0x7f0d01a7;
        public static final int currency=0x7f0d00c4;
        public static final int gridView_allSweepsGrid=0x7f0d01df;
        public static final int gridView_featuredSweepsGrid=0x7f0d01dd;
        public static final int grid_item_image=0x7f0d016d;
        public static final int grid_item_rewardTitle=0x7f0d016e;
        public static final int grid_item_rewardprice=0x7f0d016f;
        public static final int grid_item_sweepsTimer=0x7f0d0193;
        public static final int grid_sweeps_image=0x7f0d01bb;
        public static final int gv_buyGiftcards_featuredSweeps=0x7f0d00a6;
        public static final int gv_buyTokens=0x7f0d01a3;
        public static final int gv_gcdetails=0x7f0d00f4;
        public static final int gv_gcdetails_featuredSweeps=0x7f0d00f8;
        public static final int gv_giftcards=0x7f0d0101;
        public static final int gv_perkCatalog=0x7f0d016a;
        public static final int gv_perkCatalog_featuredSweeps=0x7f0d0169;
        public static final int gv_redeemSuccess_featuredSweeps=0x7f0d0185;
        public static final int gv_spendPoints_featuredSweeps=0x7f0d01c8;
        public static final int gv_spendTokens_featuredSweeps=0x7f0d01cc;
        public static final int gv_whoops_featuredSweeps=0x7f0d0201;
        public static final int ib_buyGiftcards_seemore=0x7f0d00a5;
        public static final int ib_gcdetails_seemore=0x7f0d00f7;
        public static final int ib_giftcard_deno_buyNow=0x7f0d00ec;
        public static final int ib_perkCatalog_seemore=0x7f0d0168;
        public static final int ib_redeemNow=0x7f0d0179;
        public static final int ib_redeemNow_close=0x7f0d017a;
        public static final int ib_redeemSuccess_order_copy=0x7f0d017f;
        public static final int ib_redeemSuccess_seemore=0x7f0d0184;
        public static final int ib_whoops_close=0x7f0d0202;
        public static final int item_text=0x7f0d0207;
        public static final int iv_featuredSweeps=0x7f0d00cf;
        public static final int iv_gcdetails=0x7f0d00ef;
        public static final int iv_giftcard_row=0x7f0d00fb;
        public static final int iv_giftcard_type=0x7f0d00e9;
        public static final int iv_redeemNow_thumb=0x7f0d0178;
        /** Redeem success
         */
        public static final int iv_redeemSuccess_order=0x7f0d017d;
        public static final int iv_rewardsRow_point=0x7f0d01bd;
        public static final int iv_rewardsRow_token=0x7f0d01bc;
        public static final int lnr_buyGiftcards_featuredSweeps=0x7f0d00a3;
        public static final int lnr_fea_sweeps_item_main=0x7f0d00ce;
        public static final int lnr_fea_sweeps_row_main=0x7f0d00d4;
        public static final int lnr_featuredSweeps_points=0x7f0d00d2;
        public static final int lnr_gc_catalog_row_main=0x7f0d016c;
        public static final int lnr_gc_deno_row_main=0x7f0d00e7;
        public static final int lnr_gc_deno_row_sub=0x7f0d00e8;
        /** GC Row
         */
        public static final int lnr_gc_row_main=0x7f0d00f9;
        public static final int lnr_gc_row_sub=0x7f0d00fa;
        public static final int lnr_gcdetails_featuredSweeps=0x7f0d00f5;
        public static final int lnr_gridLoader_giftcards=0x7f0d0102;
        public static final int lnr_perkCatalog_featuredSweeps=0x7f0d0166;
        public static final int lnr_redeemSuccess_featuredSweeps=0x7f0d0182;
        public static final int lnr_redeemSuccess_wallet=0x7f0d0181;
        public static final int lnr_spendPoints_bid=0x7f0d01c6;
        public static final int lnr_spendPoints_buyToken=0x7f0d01c9;
        /** Spend Points items
         */
        public static final int lnr_spendPoints_getCash=0x7f0d01c4;
        public static final int lnr_spendPoints_giftCards=0x7f0d01c3;
        public static final int lnr_spendPoints_shopPerkCatalog=0x7f0d01ca;
        public static final int lnr_spendPoints_winPrizes=0x7f0d01c5;
        public static final int lnr_spendTokens_bid=0x7f0d01cf;
        public static final int lnr_spendTokens_snw=0x7f0d01ce;
        public static final int lnr_spendTokens_winPrizes=0x7f0d01cd;
        public static final int lnr_whoops_main=0x7f0d01fc;
        public static final int lnr_whoops_sweeps=0x7f0d01ff;
        public static final int nointernetlayout=0x7f0d0082;
        public static final int pb_bid2win=0x7f0d00a2;
        public static final int pb_buyTokens=0x7f0d01a4;
        public static final int pb_giftcards=0x7f0d00ff;
        public static final int pb_perkCatalog=0x7f0d016b;
        public static final int perkVerifyText=0x7f0d01b8;
        public static final int phoneCodeVerifcationParentLayout=0x7f0d01e7;
        public static final int phoneNumber=0x7f0d00e4;
        public static final int phoneVerifcationParentLayout=0x7f0d00e0;
        public static final int phoneVerificationBox2=0x7f0d00e2;
        public static final int phoneVerificationHeader=0x7f0d00e1;
        public static final int radioGender=0x7f0d01be;
        public static final int rb_sweeps_que_1=0x7f0d01bf;
        public static final int rb_sweeps_que_10=0x7f0d01c1;
        public static final int rb_sweeps_que_5=0x7f0d01c0;
        public static final int redeemAccountInfoParentLayout=0x7f0d01a8;
        public static final int redeemCancel=0x7f0d01b9;
        public static final int redeemCity=0x7f0d01b2;
        public static final int redeemEmailID=0x7f0d01ad;
        public static final int redeemFirstName=0x7f0d01aa;
        public static final int redeemLastName=0x7f0d01ab;
        public static final int redeemPhoneNumber=0x7f0d01ae;
        public static final int redeemStreetAddress=0x7f0d01af;
        public static final int redeemStreetAddress2=0x7f0d01b0;
        public static final int redeemSubmit=0x7f0d01ba;
        public static final int redeemZipcode=0x7f0d01b6;
        public static final int scroll=0x7f0d01d2;
        public static final int sliding_tabs=0x7f0d00a7;
        public static final int smsCode=0x7f0d00e6;
        public static final int spinnerCountry=0x7f0d01b3;
        public static final int spinnerCountryCode=0x7f0d00e3;
        public static final int spinnerUsStates=0x7f0d01b5;
        public static final int spinner_sd=0x7f0d01d8;
        public static final int sv_allSweepsGrid=0x7f0d01de;
        public static final int sv_featuredSweepsGrid=0x7f0d01dc;
        public static final int sv_gcDetails=0x7f0d00ed;
        public static final int sv_giftcards=0x7f0d0100;
        public static final int sv_main=0x7f0d01c2;
        public static final int sv_main_whoops=0x7f0d01fe;
        public static final int sv_redeemNow_main=0x7f0d0175;
        public static final int sv_redeem_success=0x7f0d017b;
        public static final int sweepsButton=0x7f0d01d6;
        public static final int sweepsDesc=0x7f0d0203;
        public static final int sweepsImage=0x7f0d01d3;
        public static final int sweepsPb=0x7f0d01db;
        public static final int sweepsPoints=0x7f0d01d5;
        public static final int sweepsTitle=0x7f0d01d4;
        /** SweepstakesContinue
         */
        public static final int sweeps_continue_close=0x7f0d01e0;
        public static final int token_currency=0x7f0d01d0;
        public static final int token_item_text=0x7f0d0208;
        public static final int tv_buyGiftcards_seemore=0x7f0d00a4;
        public static final int tv_close_sweepsDetails=0x7f0d0205;
        public static final int tv_featuredSweeps_entry=0x7f0d00d1;
        public static final int tv_featuredSweeps_points=0x7f0d00d3;
        public static final int tv_featuredSweeps_title=0x7f0d00d0;
        public static final int tv_gcdetails_desc=0x7f0d00f0;
        public static final int tv_gcdetails_learn=0x7f0d00f1;
        public static final int tv_gcdetails_seemore=0x7f0d00f6;
        public static final int tv_gcdetails_tc=0x7f0d00f2;
        public static final int tv_gcdetails_tc_details=0x7f0d00f3;
        public static final int tv_gcdetails_title=0x7f0d00ee;
        public static final int tv_giftcard_deno_cost=0x7f0d00ea;
        public static final int tv_giftcard_deno_price=0x7f0d00eb;
        public static final int tv_giftcard_denominations=0x7f0d00fd;
        public static final int tv_giftcard_prize=0x7f0d00fe;
        public static final int tv_giftcard_title=0x7f0d00fc;
        public static final int tv_myspinner=0x7f0d0158;
        public static final int tv_next_sweepsDetails=0x7f0d0206;
        public static final int tv_perkCatalog_seemore=0x7f0d0167;
        public static final int tv_prev_sweepsDetails=0x7f0d0204;
        public static final int tv_redeemNow_points=0x7f0d0177;
        public static final int tv_redeemNow_title=0x7f0d0176;
        public static final int tv_redeemSuccess_order_desc=0x7f0d0180;
        public static final int tv_redeemSuccess_order_number=0x7f0d017e;
        public static final int tv_redeemSuccess_order_title=0x7f0d017c;
        public static final int tv_redeemSuccess_seemore=0x7f0d0183;
        public static final int tv_spendPoints_featuredSweeps=0x7f0d01c7;
        public static final int tv_spendTokens_featuredSweeps=0x7f0d01cb;
        public static final int tv_stakesContinue_header=0x7f0d01e1;
        public static final int tv_stakesContinue_title=0x7f0d01e2;
        public static final int tv_sweepsContinue_text=0x7f0d01e4;
        public static final int tv_whoops_morePoints=0x7f0d01fd;
        public static final int tv_whoops_sweeps_feelin=0x7f0d0200;
        public static final int twilioCode=0x7f0d01ea;
        public static final int twilio_code_verification_text=0x7f0d01e8;
        public static final int twilio_code_verification_text1=0x7f0d01e9;
        public static final int viewpager=0x7f0d00a8;
        public static final int wv_bid2win=0x7f0d00a1;
        public static final int zipLayout=0x7f0d01b4;
    }
    public static final class integer {
        public static final int redeemSuccess_grid_column=0x7f0a0000;
        public static final int tokens_grid_column=0x7f0a0001;
        public static final int whoops_grid_column=0x7f0a0002;
    }
    public static final class layout {
        /** Rewards layouts
         */
        public static final int bid_to_win=0x7f03001e;
        public static final int buy_giftcards=0x7f03001f;
        /** SweepsSection.
         */
        public static final int featured_sweeps_item=0x7f03002c;
        public static final int featured_sweeps_row=0x7f03002d;
        public static final int get_twilio=0x7f030031;
        public static final int giftcard_denomination_row=0x7f030032;
        public static final int giftcard_details=0x7f030033;
        public static final int giftcard_row=0x7f030034;
        public static final int giftcards_fragment=0x7f030035;
        public static final int perk_catalog=0x7f030052;
        public static final int perkcatalog_item=0x7f030053;
        public static final int redeem_now=0x7f030056;
        public static final int redeem_success=0x7f030057;
        /** SpendPoints
         */
        public static final int sp_buy_tokens=0x7f030061;
        public static final int sp_custom_slidingview=0x7f030062;
        public static final int sp_custom_spinner=0x7f030063;
        public static final int sp_redeem_account_info=0x7f030064;
        public static final int sp_rewards_item=0x7f030065;
        public static final int sp_simple_spinner_item=0x7f030066;
        public static final int sp_spinner=0x7f030067;
        public static final int sp_sweeps_question=0x7f030068;
        public static final int spendpoints_activity_main=0x7f030069;
        public static final int spendpoints_currency_text=0x7f03006a;
        public static final int spendtokens_activity_main=0x7f03006b;
        public static final int spendtokens_currency_text=0x7f03006c;
        public static final int verify_twilio=0x7f030075;
        public static final int whoops=0x7f03007a;
        public static final int win_prizes=0x7f03007b;
        public static final int winprizes_details=0x7f03007c;
        public static final int winprizes_enter=0x7f03007d;
    }
    public static final class menu {
        public static final int spendpoints_main=0x7f0e0001;
        public static final int spendtokens_main=0x7f0e0002;
    }
    public static final class string {
        public static final int _continue=0x7f060043;
        public static final int account_info_redeem_text=0x7f06004c;
        public static final int account_information=0x7f06004d;
        public static final int app_name=0x7f060054;
        public static final int bid_n_win=0x7f060063;
        public static final int buy_from_selection=0x7f060065;
        public static final int buy_gift_cards=0x7f060066;
        public static final int buy_token_packs=0x7f060067;
        public static final int cancel=0x7f060068;
        public static final int choose_gift_cards=0x7f060080;
        public static final int city=0x7f060081;
        public static final int close=0x7f060082;
        public static final int contact_information=0x7f060086;
        public static final int emailId=0x7f060097;
        public static final int enter_chance=0x7f060098;
        public static final int enter_now=0x7f060099;
        public static final int enter_phone_number=0x7f06009b;
        public static final int featured_sweeps=0x7f06009f;
        public static final int first_name=0x7f0600a1;
        public static final int get_cash=0x7f0600aa;
        public static final int giftcards=0x7f0600ac;
        public static final int last_name=0x7f0600ba;
        public static final int learn_more=0x7f0600bb;
        public static final int next=0x7f0600cb;
        public static final int order_verification=0x7f0600d1;
        public static final int perk_verify_text=0x7f0600d2;
        public static final int phone1=0x7f0600d3;
        public static final int phone2=0x7f0600d4;
        public static final int phone_number=0x7f0600d5;
        public static final int phone_verification_text=0x7f0600d6;
        public static final int phone_verification_text2=0x7f0600d7;
        public static final int play_ppm=0x7f0600d9;
        public static final int play_ppm_tokens=0x7f0600da;
        public static final int play_snw=0x7f0600db;
        public static final int play_snw_desc=0x7f0600dc;
        public static final int prev=0x7f0600de;
        public static final int prizes=0x7f0600e0;
        public static final int redeem_perk_token=0x7f0600e6;
        /** SweepstkesContinue
         */
        public static final int sTakesContinueText=0x7f0600f3;
        public static final int sTakesContinueText_points=0x7f0600f4;
        public static final int see_more=0x7f0600f5;
        public static final int shop_perk_catalog=0x7f0600f9;
        public static final int state_prompt=0x7f0600fd;
        public static final int street_address=0x7f060101;
        public static final int street_address1=0x7f060102;
        public static final int submit=0x7f060103;
        public static final int sweeps_que=0x7f060104;
        public static final int sweeps_que_desc=0x7f060105;
        public static final int tnc=0x7f060107;
        public static final int turn_your_perk_points=0x7f060109;
        public static final int twilio_code_hint=0x7f06010a;
        public static final int twilio_code_verification_text=0x7f06010b;
        public static final int twilio_code_verification_text1=0x7f06010c;
        public static final int us_country_code=0x7f06010d;
        public static final int wallet=0x7f06010f;
        public static final int wallet_desc=0x7f060110;
        public static final int ways_to_spend_header=0x7f060114;
        public static final int whoops=0x7f060115;
        public static final int win_prizes=0x7f060116;
        public static final int zip_code=0x7f060118;
    }
    public static final class style {
        /** Base application theme, dependent on API level.
         */
        public static final int AppBaseTheme=0x7f080003;
        /** Application theme.
         */
        public static final int AppTheme=0x7f08007a;
    }
}
