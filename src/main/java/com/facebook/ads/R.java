package com.facebook.ads;

public final class R
{

  public static final class attr
  {

    public static final int adSize = 0x7f01002a;
    public static final int adSizes = 0x7f01002b;
    public static final int adUnitId = 0x7f01002c;
    public static final int circleCrop = 0x7f01004d;
    public static final int imageAspectRatio = 0x7f01004c;
    public static final int imageAspectRatioAdjust = 0x7f01004b;
  }

  public static final class color
  {

    public static final int common_action_bar_splitter = 0x7f0c002a;
    public static final int common_signin_btn_dark_text_default = 0x7f0c002b;
    public static final int common_signin_btn_dark_text_disabled = 0x7f0c002c;
    public static final int common_signin_btn_dark_text_focused = 0x7f0c002d;
    public static final int common_signin_btn_dark_text_pressed = 0x7f0c002e;
    public static final int common_signin_btn_default_background = 0x7f0c002f;
    public static final int common_signin_btn_light_text_default = 0x7f0c0030;
    public static final int common_signin_btn_light_text_disabled = 0x7f0c0031;
    public static final int common_signin_btn_light_text_focused = 0x7f0c0032;
    public static final int common_signin_btn_light_text_pressed = 0x7f0c0033;
    public static final int common_signin_btn_text_dark = 0x7f0c0095;
    public static final int common_signin_btn_text_light = 0x7f0c0096;

    public color()
    {
    }
  }

  public static final class drawable
  {

    public static final int common_full_open_on_phone = 0x7f020075;
    public static final int common_ic_googleplayservices = 0x7f020076;
    public static final int common_signin_btn_icon_dark = 0x7f020077;
    public static final int common_signin_btn_icon_disabled_dark = 0x7f020078;
    public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020079;
    public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02007a;
    public static final int common_signin_btn_icon_disabled_light = 0x7f02007b;
    public static final int common_signin_btn_icon_focus_dark = 0x7f02007c;
    public static final int common_signin_btn_icon_focus_light = 0x7f02007d;
    public static final int common_signin_btn_icon_light = 0x7f02007e;
    public static final int common_signin_btn_icon_normal_dark = 0x7f02007f;
    public static final int common_signin_btn_icon_normal_light = 0x7f020080;
    public static final int common_signin_btn_icon_pressed_dark = 0x7f020081;
    public static final int common_signin_btn_icon_pressed_light = 0x7f020082;
    public static final int common_signin_btn_text_dark = 0x7f020083;
    public static final int common_signin_btn_text_disabled_dark = 0x7f020084;
    public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020085;
    public static final int common_signin_btn_text_disabled_focus_light = 0x7f020086;
    public static final int common_signin_btn_text_disabled_light = 0x7f020087;
    public static final int common_signin_btn_text_focus_dark = 0x7f020088;
    public static final int common_signin_btn_text_focus_light = 0x7f020089;
    public static final int common_signin_btn_text_light = 0x7f02008a;
    public static final int common_signin_btn_text_normal_dark = 0x7f02008b;
    public static final int common_signin_btn_text_normal_light = 0x7f02008c;
    public static final int common_signin_btn_text_pressed_dark = 0x7f02008d;
    public static final int common_signin_btn_text_pressed_light = 0x7f02008e;

    public drawable()
    {
    }
  }

  public static final class id
  {

    public static final int adjust_height = 0x7f0d0018;
    public static final int adjust_width = 0x7f0d0019;
    public static final int none = 0x7f0d000f;

    public id()
    {
    }
  }

  public static final class integer
  {

    public static final int google_play_services_version = 0x7f0a000c;

    public integer()
    {
    }
  }

  public static final class raw
  {

    public static final int gtm_analytics = 0x7f050000;

    public raw()
    {
    }
  }

  public static final class string
  {

    public static final int accept = 0x7f06004a;
    public static final int auth_google_play_services_client_facebook_display_name = 0x7f06005d;
    public static final int auth_google_play_services_client_google_display_name = 0x7f06005e;
    public static final int common_android_wear_notification_needs_update_text = 0x7f06001d;
    public static final int common_android_wear_update_text = 0x7f06001e;
    public static final int common_android_wear_update_title = 0x7f06001f;
    public static final int common_google_play_services_api_unavailable_text = 0x7f060020;
    public static final int common_google_play_services_enable_button = 0x7f060021;
    public static final int common_google_play_services_enable_text = 0x7f060022;
    public static final int common_google_play_services_enable_title = 0x7f060023;
    public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f060024;
    public static final int common_google_play_services_install_button = 0x7f060025;
    public static final int common_google_play_services_install_text_phone = 0x7f060026;
    public static final int common_google_play_services_install_text_tablet = 0x7f060027;
    public static final int common_google_play_services_install_title = 0x7f060028;
    public static final int common_google_play_services_invalid_account_text = 0x7f060029;
    public static final int common_google_play_services_invalid_account_title = 0x7f06002a;
    public static final int common_google_play_services_needs_enabling_title = 0x7f06002b;
    public static final int common_google_play_services_network_error_text = 0x7f06002c;
    public static final int common_google_play_services_network_error_title = 0x7f06002d;
    public static final int common_google_play_services_notification_needs_update_title = 0x7f06002e;
    public static final int common_google_play_services_notification_ticker = 0x7f06002f;
    public static final int common_google_play_services_sign_in_failed_text = 0x7f060030;
    public static final int common_google_play_services_sign_in_failed_title = 0x7f060031;
    public static final int common_google_play_services_unknown_issue = 0x7f060032;
    public static final int common_google_play_services_unsupported_text = 0x7f060033;
    public static final int common_google_play_services_unsupported_title = 0x7f060034;
    public static final int common_google_play_services_update_button = 0x7f060035;
    public static final int common_google_play_services_update_text = 0x7f060036;
    public static final int common_google_play_services_update_title = 0x7f060037;
    public static final int common_google_play_services_updating_text = 0x7f060038;
    public static final int common_google_play_services_updating_title = 0x7f060039;
    public static final int common_open_on_phone = 0x7f06003a;
    public static final int common_signin_button_text = 0x7f060084;
    public static final int common_signin_button_text_long = 0x7f060085;
    public static final int create_calendar_message = 0x7f060088;
    public static final int create_calendar_title = 0x7f060089;
    public static final int decline = 0x7f060092;
    public static final int store_picture_message = 0x7f0600ff;
    public static final int store_picture_title = 0x7f060100;

    public string()
    {
    }
  }

  public static final class style
  {

    public static final int Theme_IAPTheme = 0x7f0800f5;

    public style()
    {
    }
  }

  public static final class styleable
  {

    public static final int AdsAttrs[] = { 0x7f01002a, 0x7f01002b, 0x7f01002c };
    public static final int AdsAttrs_adSize = 0;
    public static final int AdsAttrs_adSizes = 1;
    public static final int AdsAttrs_adUnitId = 2;
    public static final int LoadingImageView[] = { 0x7f01004b, 0x7f01004c, 0x7f01004d };
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;

    public styleable()
    {
    }
  }

}
