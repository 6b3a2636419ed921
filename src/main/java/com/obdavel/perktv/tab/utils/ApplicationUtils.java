/*
 * Sets up crash reporting, push, analytics and ad SDKs once per process, makes a persistent device
 * id and a user-agent string, and holds app-wide flags and lists that activities read and change
 * through plain getters and setters. onCreate must fill sharedPreferences, pInfo, width and height
 * before the user agent or device info is built, since both read them. Lifecycle callbacks count
 * started activities; when the app comes back from the background, a new session key is stored and
 * Waterfall asks the server which ad SDK to use for app launch. When that SDK is "fan", a native
 * ad is loaded and FANActivity is opened.
 */
package com.obdavel.perktv.tab.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;

import com.apsalar.sdk.Apsalar;
import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.activities.FANActivity;
import com.obdavel.perktv.tab.models.MovieTrailersModel;
import com.obdavel.perktv.tab.models.PopularVideosModel;
import com.obdavel.perktv.tab.models.PopularVideosSubModel;
import com.obdavel.perktv.tab.models.SweepstakesModel;
import com.onesignal.OneSignal;
import com.jalsafen.perkalytics.Perkalytics;
import com.jalsafen.rewardsredemption.SpendPoints;
import com.jalsafen.rewardsredemption.SpendTokens;

import io.fabric.sdk.android.Fabric;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationUtils extends Application
{
    /**
     * One default preferences file and a single reused editor; every write in this class calls
     * commit, which saves synchronously.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    AppEventsLogger logger;

    /**
     * Goes up in onActivityStarted and down in onActivityStopped, so zero means no activity of the
     * app is started.
     */
    private int numRunningActivities = 0;
    /**
     * Set from AppConstants.videoResumePos when the launch ad loads, and read back by callers
     * through getResumePos.
     */
    private int resumePos = 0;

    /**
     * Set by onActivityStopped when the count reaches zero, then read and cleared by the next
     * onActivityStarted.
     */
    private boolean _backgrounded = false;
    private boolean _MCVisible=false;
    private boolean _isAppTrailerFlag = false;
    private boolean _isMovieTrailerFlag = false;
    private boolean _isPopularTrailerFlag = false;
    private boolean _isPopularPlayerFlag = false;
    private boolean _isPopularSubTrailerFlag = false;
    private boolean _isVideoPlayerFlag = false;
    private boolean _isAppPlayerFlag = false;
    private boolean _isLogout = false;
    private boolean _isPlayerlooping = false;
    private boolean _isSweepstakesFlag = false;


    /**
     * Each list is created once and handed out by reference, so every caller of a getter changes
     * the same shared instance.
     */
    private ArrayList<MovieTrailersModel> app_list = new ArrayList<>();
    private ArrayList<MovieTrailersModel> video_list = new ArrayList<>();
    private ArrayList<PopularVideosModel> popular_video_playlist = new ArrayList<>();
    private ArrayList<PopularVideosSubModel> popular_video_subplaylist = new ArrayList<>();
    private ArrayList<PopularVideosSubModel> popular_video_tempsubplaylist = new ArrayList<>();
    private ArrayList<SweepstakesModel> sweepsList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> waterfallList = new ArrayList<>();
    private ArrayList<HashMap<String, String>> idleWaterfallList = new ArrayList<>();
    public ArrayList<String> loggerList = new ArrayList<>();

    String mac_address = "";
    String odin_value = "";
    String TAG = "TAG";
    String device_id = "";
    private String _userAgent = "";
    private String _googleAdID = "";
    private String _deviceInfo = "";

    PackageInfo pInfo = null;

    /**
     * Screen size in pixels from onCreate; both strings write it height first, e.g. height 1920
     * and width 1200 give "1920x1200".
     */
    int width = 0;
    int height = 0;

    /**
     * Holds the "page" value of the last opened notification until setNotificationTypeEmpty resets
     * it to "".
     */
    private String notification_type = "";

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Both redemption libraries run in development mode whenever AppConstants.issProd is
        // false.
        SpendPoints.setDevelopmentMode(!AppConstants.issProd);
        SpendTokens.setDevelopmentMode(!AppConstants.issProd);
        Fabric.with(this, new Crashlytics());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();

        try
        {
            // The app's own package info; its versionName and packageName feed the user agent and
            // the device info string.
            pInfo = ApplicationUtils.this.getPackageManager().getPackageInfo(ApplicationUtils.this.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        DisplayMetrics display = ApplicationUtils.this.getResources().getDisplayMetrics();
        width = display.widthPixels;
        height = display.heightPixels;

        // The value stored under "device_id" is what setDeviceInfo later sends as both open_udid
        // and android_id. A stored one is kept; only a first launch makes one.
        device_id = sharedPreferences.getString("device_id", "");
        if(device_id.length() == 0)
        {
            device_id = Settings.Secure.getString(ApplicationUtils.this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            // A null ANDROID_ID, one equal to that fixed value, or one shorter than 15 characters
            // is replaced by 64 random bits printed in hex, which gives up to 16 hex digits.
            if (device_id == null || device_id.equals("9774d56d682e549c") || device_id.length() < 15)
            {
                SecureRandom random = new SecureRandom();
                device_id = new BigInteger(64, random).toString(16);
            }

            // Saving the id means later launches take the stored value and skip this block.
            editor.putString("device_id", device_id);
            editor.commit();
        }

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Of an opened notification, only the "page" value is kept, in notification_type; the
        // title and body go only to the debug log, and any exception is swallowed.
        OneSignal.startInit(ApplicationUtils.this)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
                        String messageTitle = "", messageBody =message;
                        try {
                            if (additionalData != null) {
                                if (additionalData.has("title"))
                                    messageTitle = additionalData.getString("title");

                                if (additionalData.has("actionSelected"))
                                    messageBody += "\nPressed ButtonID: " + additionalData.getString("actionSelected");

                                if (additionalData.has("page"))
                                    notification_type = additionalData.getString("page");

                                messageBody = message + "\n\nFull additionalData:\n" + additionalData.toString();

                                Log.d("xyz", "messageTitle " + messageTitle + " messageBody " + messageBody);
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }
                }).init();

        // Notifications are also shown while the app is in the foreground.
        OneSignal.enableNotificationsWhenActive(true);

        comScore.setAppContext(this.getApplicationContext());
        comScore.setCustomerC2("YOUR_COMSCORE_CUSTOMER_C2");
        comScore.setPublisherSecret("YOUR_COMSCORE_PUBLISHER_SECRET");
        // Turns on periodic comScore updates with 120 as the interval argument.
        comScore.enableAutoUpdate(120, false);

        try
        {
            PackageManager pm = ApplicationUtils.this.getPackageManager();
            // getApplicationInfo throws when the package is not installed, so reaching the next
            // line means it is; the result is stored either way as "isFbAppInstalled".
            pm.getApplicationInfo("com.facebook.katana", 0);
            editor.putBoolean("isFbAppInstalled", true);
            editor.commit();
        }
        catch (Exception e)
        {
            editor.putBoolean("isFbAppInstalled", false);
            editor.commit();
        }

        // Builds a user agent such as "PerkTV/<versionName> (Maker; Model; 1920x1200; Android;
        // <release>) Mobile/PTVAT".
        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append("PerkTV/");
        sBuffer.append(pInfo.versionName);
        sBuffer.append(" (");
        sBuffer.append(Build.MANUFACTURER);
        sBuffer.append("; ");
        sBuffer.append(Build.MODEL);
        sBuffer.append("; ");
        sBuffer.append(String.valueOf(height) + "x" + String.valueOf(width));
        sBuffer.append("; ");
        sBuffer.append("Android");
        sBuffer.append("; ");
        sBuffer.append(Build.VERSION.RELEASE);
        sBuffer.append(")");

        sBuffer.append(" Mobile/PTVAT");

        setUserAgent(sBuffer.toString());

        Apsalar.startSession(getApplicationContext(), "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
        Apsalar.setFBAppId(getResources().getString(R.string.facebook_app_id));

        logger = AppEventsLogger.newLogger(ApplicationUtils.this);

        // Empties the shared lists so they start blank at process start.
        app_list.clear();
        video_list.clear();
        popular_video_playlist.clear();
        popular_video_subplaylist.clear();
        popular_video_tempsubplaylist.clear();
        sweepsList.clear();
        waterfallList.clear();
        idleWaterfallList.clear();

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
            }

            public void onActivityStarted(Activity activity)
            {
                // When moving from one activity to another, the new one starts before the old one
                // stops, so the count only reaches zero when no activity of the app is left
                // started.
                numRunningActivities++;

                // Only the first start after the app went to the background passes, and only while
                // "_isMainFinished" is false. It stores a new session key, clears the flag so the
                // next activity start does not pass again, and runs Waterfall with this activity.
                if(!sharedPreferences.getBoolean("_isMainFinished", false) && _backgrounded)
                {
                    Apsalar.event("app open - from background");

                    editor.putString("session_key", Utils.generateRandomString(activity.getApplicationContext()));
                    editor.commit();

                    _backgrounded = false;

                    new Waterfall().execute(activity);
                }
            }

            public void onActivityResumed(Activity activity)
            {
                // Exceptions from the foreground calls are ignored; the matching pause calls below
                // are not wrapped.
                try
                {
                    AppEventsLogger.activateApp(activity);
                    comScore.onEnterForeground();
                }
                catch (Exception e)
                {

                }
            }

            public void onActivityPaused(Activity activity)
            {
                AppEventsLogger.deactivateApp(activity);
                comScore.onExitForeground();
            }

            public void onActivityStopped(Activity activity)
            {
                numRunningActivities--;

                // The app counts as backgrounded only when the last started activity stops and
                // "_isMainFinished" is false; any other stop clears the flag.
                if (numRunningActivities == 0 && !sharedPreferences.getBoolean("_isMainFinished", false))
                {
                    _backgrounded = true;
                }
                else
                {
                    _backgrounded = false;
                }
            }

            public void onActivityDestroyed(Activity activity)
            {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {
            }
        });

        new initPerkalytics().execute();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Installs the extra dex files here, before onCreate runs, so classes kept in them can
        // load during onCreate.
        MultiDex.install(base);
    }

    @Override
    public void onTerminate()
    {
        try
        {
            Apsalar.unregisterApsalarReceiver();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        super.onTerminate();
    }

    @Override
    public void onLowMemory()
    {
        // Asks for pending finalizers to run and for garbage collection before the framework's own
        // low-memory handling.
        freeMemory();
        super.onLowMemory();
    }

    public void freeMemory()
    {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Logs the name with the "android-perk-tv-tab-" prefix: "video_start" is sent as
     * "android-perk-tv-tab-video_start". A name that already has the prefix anywhere in it is sent
     * unchanged, and any exception, including one from a call made before onCreate creates logger,
     * is only printed.
     */
    public void _AppEvents(String _eventName)
    {
        try
        {
            if(_eventName.contains("android-perk-tv-tab-"))
                logger.logEvent(_eventName);
            else
                logger.logEvent("android-perk-tv-tab-" + _eventName);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean getMCVisibility()
    {
        return _MCVisible;
    }

    public void setMCVisibility(boolean visibility)
    {
        _MCVisible=visibility;
    }

    public boolean getAppTrailerFlag()
    {
        return _isAppTrailerFlag;
    }

    public void setAppTrailerFlag(boolean appTrailer)
    {
        _isAppTrailerFlag=appTrailer;
    }

    public boolean getMovieTrailerFlag()
    {
        return _isMovieTrailerFlag;
    }

    public void setMovieTrailerFlag(boolean movieTrailer)
    {
        _isMovieTrailerFlag=movieTrailer;
    }

    public boolean getPopularTrailerFlag()
    {
        return _isPopularTrailerFlag;
    }

    public void setPopularTrailerFlag(boolean popularTrailer)
    {
        _isPopularTrailerFlag=popularTrailer;
    }

    public boolean getPopularSubTrailerFlag()
    {
        return _isPopularSubTrailerFlag;
    }

    public void setPopularSubTrailerFlag(boolean popularsTrailer)
    {
        _isPopularSubTrailerFlag=popularsTrailer;
    }

    public boolean getPopularPlayerBackButtonFlag()
    {
        return _isPopularPlayerFlag;
    }

    public void setPopularPlayerBackButtonFlag(boolean popularPlayer)
    {
        _isPopularPlayerFlag=popularPlayer;
    }

    public boolean getVideoPlayerBackButtonFlag()
    {
        return _isVideoPlayerFlag;
    }

    public void setVideoPlayerBackButtonFlag(boolean videoPlayer)
    {
        _isVideoPlayerFlag=videoPlayer;
    }

    public boolean getAppsPlayerBackButtonFlag()
    {
        return _isAppPlayerFlag;
    }

    public void setAppsPlayerBackButtonFlag(boolean appPlayer)
    {
        _isAppPlayerFlag=appPlayer;
    }

    public boolean getSweepstakesFlag()
    {
        return _isSweepstakesFlag;
    }

    public void setSweepstakesFlag(boolean sweeps)
    {
        _isSweepstakesFlag = sweeps;
    }

    public String getUserAgent()
    {
        return _userAgent;
    }

    public void setUserAgent(String userAgent)
    {
        _userAgent=userAgent;
    }

    public String getDeviceInfo()
    {
        // An empty string means the info has not been built yet, so the first call builds it and
        // later calls return the cached value. The build may block while the advertising id is
        // fetched, which must not happen on the main thread; initPerkalytics makes the first call
        // from a background thread.
        if(_deviceInfo.equals(""))
        {
            setDeviceInfo();
        }

        return _deviceInfo;
    }

    public void setDeviceInfo()
    {
        try
        {
            // On success, the ad id and the limit-ad-tracking setting are stored. On any failure,
            // _googleAdID keeps its earlier value (empty at first) and the setting is stored as
            // false.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            _googleAdID = adInfo.getId();

            editor.putBoolean("isLimitAdTrackingEnabled", adInfo.isLimitAdTrackingEnabled());
            editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            editor.putBoolean("isLimitAdTrackingEnabled", false);
            editor.commit();
        }

        // Writes key=value pairs separated by ';' with no trailing separator. The id comes from
        // preferences, which onCreate has already filled.
        StringBuffer sBufferDeviceInfo = new StringBuffer();

        sBufferDeviceInfo.append("app_name=");
        sBufferDeviceInfo.append("Perk TV");
        sBufferDeviceInfo.append(";");

        sBufferDeviceInfo.append("app_version=");
        sBufferDeviceInfo.append(pInfo.versionName);
        sBufferDeviceInfo.append(";");

        sBufferDeviceInfo.append("app_bundle_id=");
        sBufferDeviceInfo.append(pInfo.packageName);
        sBufferDeviceInfo.append(";");

        sBufferDeviceInfo.append("product_identifier=");
        sBufferDeviceInfo.append(AppConstants.DEVICE_TYPE);
        sBufferDeviceInfo.append(";");

        sBufferDeviceInfo.append("device_manufacturer=");
        sBufferDeviceInfo.append(Build.MANUFACTURER);
        sBufferDeviceInfo.append(";");

        sBufferDeviceInfo.append("device_model=");
        sBufferDeviceInfo.append(Build.MODEL);
        sBufferDeviceInfo.append(";");

        sBufferDeviceInfo.append("device_resolution=");
        sBufferDeviceInfo.append(String.valueOf(height) + "x" + String.valueOf(width));
        sBufferDeviceInfo.append(";");

        sBufferDeviceInfo.append("os_name=");
        sBufferDeviceInfo.append("Android");
        sBufferDeviceInfo.append(";");

        sBufferDeviceInfo.append("os_version=");
        sBufferDeviceInfo.append(Build.VERSION.RELEASE);
        sBufferDeviceInfo.append(";");

        sBufferDeviceInfo.append("open_udid=");
        sBufferDeviceInfo.append(sharedPreferences.getString("device_id", ""));
        sBufferDeviceInfo.append(";");

        sBufferDeviceInfo.append("android_advertising_id=");
        sBufferDeviceInfo.append(_googleAdID);
        sBufferDeviceInfo.append(";");

        sBufferDeviceInfo.append("android_id=");
        sBufferDeviceInfo.append(sharedPreferences.getString("device_id", ""));

        _deviceInfo = sBufferDeviceInfo.toString();
    }

    /**
     * Each getter returns the live list, not a copy.
     */
    public ArrayList<MovieTrailersModel> getAppList()
    {
        return app_list;
    }

    public ArrayList<MovieTrailersModel> getVideoList()
    {
        return video_list;
    }

    public ArrayList<PopularVideosModel> getPopularVideoPlayList()
    {
        return popular_video_playlist;
    }

    public ArrayList<PopularVideosSubModel> getPopularVideoSubPlayList()
    {
        return popular_video_subplaylist;
    }

    public ArrayList<PopularVideosSubModel> getPopularVideoTempSubPlayList()
    {
        return popular_video_tempsubplaylist;
    }

    public ArrayList<HashMap<String, String>> getWaterfallList()
    {
        return waterfallList;
    }

    public ArrayList<HashMap<String,String>> getIdleWaterfallList()
    {
        return idleWaterfallList;
    }

    public ArrayList<SweepstakesModel> getSweepstakesList()
    {
        return sweepsList;
    }

    public boolean getLogoutFlag()
    {
        return _isLogout;
    }

    public void setLogoutFlag(boolean logout)
    {
        _isLogout=logout;
    }

    public boolean getPlayerLoopingFlag()
    {
        return _isPlayerlooping;
    }

    public void setPlayerLoopingFlag(boolean looping)
    {
        _isPlayerlooping=looping;
    }

    public int getResumePos()
    {
        return resumePos;
    }

    public void setResumePos(int resumeP)
    {
        resumePos = resumeP;
    }

    public String getNotificationType()
    {
        return notification_type;
    }

    public void setNotificationTypeEmpty()
    {
        notification_type = "";
    }

    /**
     * Runs Perkalytics.init on a background thread because getDeviceInfo may block while fetching
     * the advertising id; development mode follows AppConstants.issProd.
     */
    private class initPerkalytics extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            Perkalytics.init("YOUR_PERKALYTICS_KEY", getDeviceInfo());

            if(!AppConstants.issProd)
                Perkalytics.setDevlopmentMode(true);

            return null;
        }
    }

    /**
     * Fetches the app-launch ad waterfall in the background and, on the UI thread, acts on the
     * first SDK it lists; context is set in doInBackground and used later by onPostExecute and the
     * ad listener.
     */
    private class Waterfall extends AsyncTask<Activity, Void, String>
    {
        Activity context;

        @Override
        protected String doInBackground(Activity... args)
        {
            String waterfallResponse = null;

            try
            {
                WebService webservice = new WebService();

                context = args[0];

                // Returns null if the request throws; the JSONObject constructor in onPostExecute
                // then throws on null, and the catch there ends the task without effect.
                waterfallResponse = webservice.getAPIResponseViaHttpget(args[0].getApplicationContext(), AppConstants.WATERFALLv3_URL, "placement=app_launch");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return waterfallResponse;
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                JSONObject jObject = new JSONObject(result);

                // Needs status "success". "data" and "waterfall" are read with getString and
                // parsed again, so each may be a nested object or a JSON-encoded string.
                if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success"))
                {
                    JSONObject jData = new JSONObject(jObject.getString("data"));
                    JSONObject jWaterfall = new JSONObject(jData.getString("waterfall"));

                    JSONArray jSDKs = jWaterfall.getJSONArray("sdks");
                    // Only the first entry of "sdks" is looked at; an empty array throws and the
                    // whole task does nothing.
                    JSONObject JO = jSDKs.getJSONObject(0);

                    String _SDKs = JO.getString("name");

                    // Only the name "fan" (any letter case) leads to an ad; any other name does
                    // nothing.
                    if(_SDKs.equalsIgnoreCase("fan"))
                    {
                        HashMap<String, Object> perkalytics_segment = new HashMap<String, Object>();
                        perkalytics_segment.put("is_primary", false);
                        perkalytics_segment.put("placement_ID", "app_launch");
                        Perkalytics.event("inventory", perkalytics_segment);

                        // The ad goes into the shared static AppConstants.nativeAd, and onAdLoaded
                        // compares against that field, so a newer ad put there makes this listener
                        // ignore its own callback.
                        AppConstants.nativeAd = new NativeAd(context, "YOUR_FAN_PLACEMENT_ID");
                        AppConstants.nativeAd.setAdListener(new AdListener()
                        {
                            @Override
                            public void onError(Ad ad, AdError error)
                            {
                                // A failed load is only reported as an unfilled "fill" event;
                                // nothing else is shown or retried.
                                HashMap<String, Object> perkalytics_segment = new HashMap<String, Object>();
                                perkalytics_segment.put("is_primary", false);
                                perkalytics_segment.put("filled", false);
                                perkalytics_segment.put("placement_ID", "app_launch");
                                Perkalytics.event("fill", perkalytics_segment);
                            }

                            @Override
                            public void onAdLoaded(Ad ad)
                            {
                                if (AppConstants.nativeAd == null || AppConstants.nativeAd != ad)
                                {
                                    // Ignore callbacks for an ad that is no longer the current one
                                    return;
                                }

                                AppConstants.nativeAd.unregisterView();

                                // Copies the saved video position into resumePos before the ad
                                // screen opens.
                                setResumePos(AppConstants.videoResumePos);

                                HashMap<String, Object> perkalytics_segment = new HashMap<String, Object>();
                                perkalytics_segment.put("is_primary", false);
                                perkalytics_segment.put("filled", true);
                                perkalytics_segment.put("network", "fan");
                                perkalytics_segment.put("placement_ID", "app_launch");
                                Perkalytics.event("fill", perkalytics_segment);

                                // The broadcast goes out before FANActivity starts.
                                // FLAG_ACTIVITY_NEW_TASK is needed because startActivity here is
                                // called on the Application, not on an activity.
                                sendBroadcast(new Intent("PERKTVLIVE.ACTION_FANADCLOSE"));

                                Intent intent = new Intent(context, FANActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdClicked(Ad ad)
                            {

                            }
                        });

                        // Loading is asynchronous; the result comes back only through the listener
                        // above.
                        AppConstants.nativeAd.loadAd();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
