/*
 * Receives cloud push messages on a worker thread and turns them into system notifications that
 * open a screen of the app. onHandleIntent sorts the intent by message type, parseNotification
 * copies the known extras into strings, and sendNotification picks a target screen from the "N:"
 * prefix of the URL value. For "1:" and "2:" followed by an id, PerkProtocolTask first fetches
 * video details over HTTP and builds the notification when the fetch finishes. Every path ends in
 * _generateNotification, which reads the mNotificationManager field that its caller sets just
 * before. The doInBackground method reads sharedPreferences, which onHandleIntent sets first.
 */
package com.obdavel.perktv.tab.activities;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.utils.AppConstants;
import com.obdavel.perktv.tab.utils.Utils;
import com.obdavel.perktv.tab.utils.WebService;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    /**
     * Default preferences; set on each onHandleIntent call and read later by PerkProtocolTask for
     * the LOW_BANDWIDTH choice.
     */
    SharedPreferences sharedPreferences;
    /**
     * Fixed id for every notify call, so each new notification replaces the one already shown
     * rather than adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Shared between sendNotification, PerkProtocolTask and _generateNotification; each branch
     * assigns it before calling _generateNotification, which uses it without a null check.
     */
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public static final String TAG = "Perk TV GCM Data";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A message with no extras passes none of the branches below and posts nothing.
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The type is one of the GoogleCloudMessaging MESSAGE_TYPE constants; any other value
            // matches no branch and the intent is only completed.
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                        .equals(messageType)) {
                    // This text goes through the same prefix dispatch as data messages; it starts
                    // with none of "1:" to "6:", so no notification appears.
                    sendNotification("", "", "", "Send error: " + extras.toString(), "", "");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                        .equals(messageType)) {
                    sendNotification("", "", "", "Deleted messages on server: " + extras.toString(), "", "");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                        .equals(messageType)) {
                    parseNotification(extras);
                }
            }
            // Releases the wake lock that GcmBroadcastReceiver took when it started this service.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects six known extras by case-insensitive key and passes them on; extras with other keys
     * are ignored, and any field not present stays an empty string.
     */
    private void parseNotification(Bundle extras) {

        String msg = "";
        String ticker = "";
        String contentText = "";
        String contentTitle = "";
        String device_id = "";
        String notification_id = "";
        try {
            // Keys that differ only in case, such as "url" and "URL", write the same variable, so
            // the one iterated last wins.
            for (String key : extras.keySet()) {
                if (key.equalsIgnoreCase("notification_id")) {
                    // A null value makes toString throw; the empty catch below then drops the
                    // whole message and no notification is posted.
                    notification_id = extras.get(key).toString();
                } else if (key.equalsIgnoreCase("URL")) {
                    // This URL value carries the dispatch prefix read by sendNotification, e.g.
                    // "1:42" or "3:somepage".
                    msg = extras.get(key).toString();
                } else if (key.equalsIgnoreCase("device_id")) {
                    device_id = extras.get(key).toString();
                } else if (key.equalsIgnoreCase("alert")) {
                    contentText = extras.get(key).toString();
                } else if (key.equalsIgnoreCase("contentTitle")) {
                    contentTitle = extras.get(key).toString();
                } else if (key.equalsIgnoreCase("tickerText")) {
                    ticker = extras.get(key).toString();
                }
            }

            sendNotification(ticker, contentTitle, contentText, msg, device_id, notification_id);
        } catch (Exception e) {

        }

    }

    /**
     * Routes on the first two characters of msg: "1:" and "2:" with an id fetch a video first, a
     * bare "1:" or "2:" and "4:" to "6:" open MainActivity, "3:" opens WebActivity, and any other
     * text posts nothing. The analytics event fires for every call, including the send-error and
     * deleted cases from onHandleIntent.
     */
    private void sendNotification(String mticker, String mtitle, String mcontent, String msg, String device_id, String notification_id) {

        try {
            Utils.fireEvent("Push Notification Received");

            if (msg.startsWith("1:")) {
                // A bare "1:" has length 2 and falls to the else branch, where the notification
                // opens MainActivity with type "1" and no video id.
                if (msg.length() > 2) {
                    // Drops the two-character prefix, e.g. "1:42" gives video id "42".
                    String video_id = msg.substring(2);
                    // Check Video ID First
                    if (video_id.length() > 0) {
                        // Argument order is positional and read by index in doInBackground: 0
                        // type, 1 id, 2 ticker, 3 title, 4 content, 5 notification_id, 6
                        // device_id.
                        // get() waits for the fetch, so the wake lock is released after it.
                        new PerkProtocolTask().execute("movie",
                                video_id, mticker,
                                mtitle, mcontent, notification_id, device_id).get();
                    }
                } else {
                    mNotificationManager = (NotificationManager) this
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent notificationIntent;
                    notificationIntent = new Intent(this, MainActivity.class);
                    // MainActivity receives the prefix digit as notificationType and the full
                    // prefixed text in "notification", and parses them itself.
                    notificationIntent.putExtra("notificationType", "1");
                    notificationIntent.putExtra("notification", msg.toString());
                    notificationIntent.putExtra("notification_id", notification_id);
                    notificationIntent.putExtra("device_id", device_id);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instance at the
                    // top of the task instead of stacking a new one.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    _generateNotification(notificationIntent, mticker, mtitle, mcontent);
                }

            } else if (msg.startsWith("2:")) {
                if (msg.length() > 2) {
                    String video_id = msg.substring(2);
                    // Check Video ID First
                    if (video_id.length() > 0) {
                        // Same positional argument layout as the "movie" call above, with
                        // "popular" as the type so the task uses the popular-trailer endpoint and
                        // JSON layout.
                        new PerkProtocolTask().execute("popular",
                                video_id, mticker,
                                mtitle, mcontent, notification_id, device_id).get();
                    }
                } else {
                    mNotificationManager = (NotificationManager) this
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent notificationIntent;
                    notificationIntent = new Intent(this, MainActivity.class);
                    notificationIntent.putExtra("notificationType", "2");
                    notificationIntent.putExtra("notification", msg.toString());
                    notificationIntent.putExtra("notification_id", notification_id);
                    notificationIntent.putExtra("device_id", device_id);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    _generateNotification(notificationIntent, mticker, mtitle, mcontent);
                }

            } else if (msg.startsWith("3:")) {
                mNotificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Intent notificationIntent = new Intent(this,
                        WebActivity.class);
                // Everything after "3:" becomes the page address; a bare "3:" gives an empty url.
                String url = msg.substring(2);

                notificationIntent.putExtra("url", url);
                notificationIntent.putExtra("title", "Notification");
                notificationIntent.putExtra("notificationType", "3");
                notificationIntent.putExtra("notification", msg.toString());
                notificationIntent.putExtra("notification_id", notification_id);
                notificationIntent.putExtra("device_id", device_id);

                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                _generateNotification(notificationIntent, mticker, mtitle, mcontent);

            } else if (msg.startsWith("4:")) {
                // Types "4" to "6" differ only in the notificationType extra; MainActivity decides
                // what each one shows.
                mNotificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Intent notificationIntent;
                notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("notificationType", "4");
                notificationIntent.putExtra("notification", msg.toString());
                notificationIntent.putExtra("notification_id", notification_id);
                notificationIntent.putExtra("device_id", device_id);

                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                _generateNotification(notificationIntent, mticker, mtitle, mcontent);

            } else if (msg.startsWith("5:")) {
                mNotificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Intent notificationIntent;
                notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("notificationType", "5");
                notificationIntent.putExtra("notification", msg.toString());
                notificationIntent.putExtra("notification_id", notification_id);
                notificationIntent.putExtra("device_id", device_id);

                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                _generateNotification(notificationIntent, mticker, mtitle, mcontent);

            } else if (msg.startsWith("6:")) {
                mNotificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Intent notificationIntent;
                notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("notificationType", "6");
                notificationIntent.putExtra("notification", msg.toString());
                notificationIntent.putExtra("notification_id", notification_id);
                notificationIntent.putExtra("device_id", device_id);

                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                _generateNotification(notificationIntent, mticker, mtitle, mcontent);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Wraps the intent in a PendingIntent and posts it under NOTIFICATION_ID. Both branches build
     * the same notification, with sound, vibration, auto-cancel on tap and expandable text; they
     * differ only in the small icon.
     */
    private void _generateNotification(Intent notificationIntent, String mticker, String mtitle, String mcontent) {

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Request code 1 is used for every notification; with FLAG_UPDATE_CURRENT, an existing
        // PendingIntent for the same target activity gets the new extras rather than a second
        // PendingIntent being created.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Lollipop and later get ic_notification as the small icon; older versions get
        // ic_launcher.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(mtitle)
                            .setTicker(mticker)
                            .setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(mcontent))
                            .setContentText(mcontent);
            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());


        } else {


            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(mtitle)
                            .setTicker(mticker)
                            .setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(mcontent))
                            .setContentText(mcontent);

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Looks up one video by id on a background thread and, if a playable URL comes back, posts a
     * notification that opens SingleVideoActivity. Fields are written in doInBackground and read
     * in onPostExecute, which AsyncTask runs on the main thread after the background work.
     */
    public class PerkProtocolTask extends AsyncTask<String, Void, String> {
        JSONObject jObj;
        JSONObject video_data_object;

        String mticker = "";
        String mtitle = "";
        String mcontent = "";
        String thumbnail = "";
        String notification_id = "";
        String device_id = "";
        String trailer_type = "";
        String tags = "";
        String video_id = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... data) {
            // Indexes 0 to 6 must all be present; a shorter argument list throws
            // ArrayIndexOutOfBoundsException here, outside the try.
            trailer_type = data[0];
            mticker = data[2];
            mtitle = data[3];
            mcontent = data[4];
            notification_id = data[5];
            device_id = data[6];
            video_id = data[1];

            try {

                WebService webservice = new WebService();
                // The address is a constant prefix plus the id plus ".json", e.g. id "42" requests
                // the SINGLE_POPULAR_TRAILER_URL value followed by "42.json".
                if (trailer_type.equals("popular")) {
                    String result;
                    result = webservice
                            .getAPIResponseViaHttpget(getApplicationContext(),
                                    AppConstants.SINGLE_POPULAR_TRAILER_URL
                                            + data[1] + ".json", "");
                    jObj = new JSONObject(result);
                } else {
                    String result;
                    result = webservice
                            .getAPIResponseViaHttpget(getApplicationContext(),
                                    AppConstants.SINGLE_VIDEO_TRAILER_URL
                                            + data[1] + ".json", "");
                    jObj = new JSONObject(result);
                }


                if (jObj != null) {
                    try {
                        // Popular trailers nest their fields under data.video; other videos keep
                        // thumbnail and URLs directly under data.
                        video_data_object = jObj.getJSONObject("data");
                        if (trailer_type.equals("popular")) {

                            JSONObject video_object = video_data_object.getJSONObject("video");

                            // thumbnail is required; if it or the chosen URL key is missing,
                            // getString throws and the task returns null, so no notification
                            // appears.
                            thumbnail = video_object.getString("thumbnail");

                            if (video_object.has("tags")) {
                                // Tags are optional and stay empty when absent, which
                                // onPostExecute uses to skip the "tag" extra.
                                tags = video_object.getString("tags");
                            }

                            // When the LOW_BANDWIDTH preference is true, url_low is returned in
                            // place of url; the preference defaults to false.
                            return sharedPreferences.getBoolean("LOW_BANDWIDTH", false) ? video_object.getString("url_low") : video_object.getString("url");


                        } else {
                            thumbnail = video_data_object.getString("thumbnail");
                            return sharedPreferences.getBoolean("LOW_BANDWIDTH", false) ? video_data_object.getString("url_low") : video_data_object.getString("url");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after any fetch or parse failure; null makes onPostExecute do nothing.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                // Network state is checked again on the main thread before the notification is
                // built; when offline, a toast replaces the notification.
                Boolean isInternetPresent = Utils.isNetworkAvailable(getApplicationContext());
                if (isInternetPresent) {
                    if (trailer_type.equals("popular")) {
                        mNotificationManager = (NotificationManager) getApplicationContext()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        Intent notificationIntent;
                        notificationIntent = new Intent(getApplicationContext(), SingleVideoActivity.class);
                        // Popular trailers carry notificationType "2" and video_type
                        // "popular_trailer"; the other branch uses "1" and "video_trailer",
                        // matching the prefixes that started the fetch.
                        notificationIntent.putExtra("notificationType", "2");
                        notificationIntent.putExtra("video_url", result);
                        notificationIntent.putExtra("caller", "perk_protocol");
                        notificationIntent.putExtra("video_type", "popular_trailer");
                        notificationIntent.putExtra("app_download_link", "");
                        notificationIntent.putExtra("thumbnail", thumbnail);
                        notificationIntent.putExtra("notification_id", notification_id);
                        notificationIntent.putExtra("device_id", device_id);
                        notificationIntent.putExtra("video_id", video_id);

                        if (tags.length() > 0) {
                            notificationIntent.putExtra("tag", tags);
                        }


                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);


                        _generateNotification(notificationIntent, mticker, mtitle, mcontent);

                    } else {
                        mNotificationManager = (NotificationManager) getApplicationContext()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        Intent notificationIntent;
                        notificationIntent = new Intent(getApplicationContext(),
                                SingleVideoActivity.class);
                        notificationIntent.putExtra("notificationType", "1");
                        notificationIntent.putExtra("video_url", result);
                        notificationIntent.putExtra("caller", "perk_protocol");
                        notificationIntent.putExtra("video_type", "video_trailer");
                        notificationIntent.putExtra("app_download_link", "");
                        notificationIntent.putExtra("thumbnail", thumbnail);
                        notificationIntent.putExtra("notification_id", notification_id);
                        notificationIntent.putExtra("device_id", device_id);
                        notificationIntent.putExtra("video_id", video_id);

                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        _generateNotification(notificationIntent, mticker, mtitle, mcontent);
                    }
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            "You don't have active network connection!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


}
