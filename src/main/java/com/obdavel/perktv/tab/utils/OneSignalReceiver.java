/*
 * Turns a pending notification type, held as a string on the application object, into a screen
 * launch when a broadcast arrives. onReceive matches the prefixes "1:" to "6:". For "1:" and "2:"
 * followed by an id, it starts PerkProtocolTask, which downloads that trailer's JSON off the main
 * thread and then opens the video player. "3:" opens the text after the prefix in WebActivity,
 * while a bare "1:" or "2:" and every "4:" to "6:" go to MainActivity with the whole string
 * attached. The task reads the context, application object and preferences that onReceive stores
 * in fields, so it must be created inside onReceive; a null or unmatched type does nothing.
 */
package com.obdavel.perktv.tab.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.obdavel.perktv.tab.activities.MainActivity;
import com.obdavel.perktv.tab.activities.SingleVideoActivity;
import com.obdavel.perktv.tab.activities.WebActivity;

import org.json.JSONObject;

public class OneSignalReceiver extends BroadcastReceiver {

    /**
     * Each broadcast overwrites these three fields, and the inner task reads them after its
     * download finishes.
     */
    Context _con;
    ApplicationUtils appUtils;
    SharedPreferences sharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {

        _con=context;
        // The cast requires the application class to be ApplicationUtils; any other class makes
        // this line throw ClassCastException.
        appUtils = (ApplicationUtils) context.getApplicationContext();
        // Kept so the task can later check the LOW_BANDWIDTH setting while it runs in the
        // background.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        Log.d("xyz", "notification_type " + appUtils.getNotificationType());

        // The getter is called again for every test instead of being cached, and the branches are
        // exclusive, so only the first matching prefix is acted on.
        if(appUtils.getNotificationType()!=null) {
            if (appUtils.getNotificationType().startsWith("1:")) {

                if (appUtils.getNotificationType().length() > 2) {

                    // Only the leading "1:" is dropped. For example, "1:42" becomes "42".
                    String video_id = appUtils.getNotificationType().substring(2);

                    // If nothing is left after removing the prefix, no screen opens and the
                    // stored type is not cleared.
                    if (video_id.length() > 0) {
                        // The first argument selects the endpoint and JSON layout inside the task;
                        // any value other than "popular", here "movie", takes the plain trailer
                        // path.
                        new  PerkProtocolTask().execute("movie",video_id);
                        // The stored type is cleared as soon as the task starts, before the
                        // download finishes; the task clears it again only when it opens the
                        // player.
                        appUtils.setNotificationTypeEmpty();
                    }
                } else {

                    // Reached only for exactly "1:", since any longer string takes the branch
                    // above, so MainActivity gets type "1" and the raw text "1:".
                    Intent launchIntent = new Intent(context, MainActivity.class);
                    // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of
                    // stacking another one.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    launchIntent.putExtra("notificationType", "1");
                    launchIntent.putExtra("notification", appUtils.getNotificationType());

                    context.startActivity(launchIntent);
                    appUtils.setNotificationTypeEmpty();
                }

            } else if (appUtils.getNotificationType().startsWith("2:")) {

                // Same handling as "1:", but the task is asked for a popular trailer, which uses a
                // different endpoint and nests its fields under "video".
                if (appUtils.getNotificationType().length() > 2) {

                    String video_id = appUtils.getNotificationType().substring(2);

                   if (video_id.length() > 0) {
                        new  PerkProtocolTask().execute("popular",video_id);
                        appUtils.setNotificationTypeEmpty();
                    }

                } else {
                    // Reached only for exactly "2:", which opens MainActivity with type "2" and
                    // the raw text "2:".
                    Intent launchIntent = new Intent(context, MainActivity.class);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    launchIntent.putExtra("notificationType", "2");
                    launchIntent.putExtra("notification", appUtils.getNotificationType());

                    context.startActivity(launchIntent);
                    appUtils.setNotificationTypeEmpty();

                }

            } else if (appUtils.getNotificationType().startsWith("3:")) {
                if (appUtils.getNotificationType().length() > 2) {
                    // Only the first two characters, the "3:" prefix, are dropped. For example,
                    // "3:abc" gives "abc". A bare "3:" opens nothing and stays stored.
                    String url  = appUtils.getNotificationType().substring(2, appUtils.getNotificationType().length());
                    // The URL is passed on unchecked, and WebActivity receives it with the fixed
                    // title "Notification".
                    Intent launchIntent = new Intent(context, WebActivity.class);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    launchIntent.putExtra("url", url);
                    launchIntent.putExtra("title", "Notification");
                    context.startActivity(launchIntent);
                    appUtils.setNotificationTypeEmpty();
                }

            } else if (appUtils.getNotificationType().startsWith("4:")) {

                // Types 4 to 6 have no length check, so even a bare "4:" opens MainActivity. The
                // full string is passed as "notification" with its prefix, e.g. "4:abc", and any
                // parsing is left to MainActivity.
                Intent launchIntent = new Intent(context, MainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                launchIntent.putExtra("notificationType", "4");
                launchIntent.putExtra("notification", appUtils.getNotificationType());

                context.startActivity(launchIntent);
                appUtils.setNotificationTypeEmpty();

            } else if (appUtils.getNotificationType().startsWith("5:")) {
                Intent launchIntent = new Intent(context, MainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                launchIntent.putExtra("notificationType", "5");
                launchIntent.putExtra("notification", appUtils.getNotificationType());

                context.startActivity(launchIntent);
                appUtils.setNotificationTypeEmpty();

            } else if (appUtils.getNotificationType().startsWith("6:")) {
                Intent launchIntent = new Intent(context, MainActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                launchIntent.putExtra("notificationType", "6");
                launchIntent.putExtra("notification", appUtils.getNotificationType());

                context.startActivity(launchIntent);
                appUtils.setNotificationTypeEmpty();
            }
        }

    }

    /** Fetches the trailer's stream URL and opens it in the video player. */
    public class PerkProtocolTask extends AsyncTask<String, Void, String> {

        /**
         * These are written in doInBackground and read in onPostExecute; AsyncTask makes values
         * set in the background visible on the main thread afterwards. tags stays empty on the
         * movie path because only the popular JSON is searched for it.
         */
        JSONObject jObj;
        JSONObject video_data_object;
        String trailer_type = "", video_id = "", thumbnail = "",tags="";
        @Override
        protected String doInBackground(String... params) {
            // The task must be executed with two arguments, the type and the id; these reads sit
            // outside the try block below.
            trailer_type = params[0];
            video_id = params[1];
            try {

                WebService webservice = new WebService();
                String result="";
                String film_url="";
                if(trailer_type.equals("popular"))
                {
                    // WebService casts the context it gets to ApplicationUtils, so the application
                    // context is passed rather than the receiver's. The id is appended raw, e.g.
                    // id "42" gives the constant followed by "42.json", and the empty params leave
                    // the timestamp as the only signed query.
                    result = webservice.getAPIResponseViaHttpget(_con.getApplicationContext(),
                            AppConstants.SINGLE_POPULAR_TRAILER_URL + params[1] + ".json", "");
                }else {
                    result = webservice.getAPIResponseViaHttpget(_con.getApplicationContext(),
                            AppConstants.SINGLE_VIDEO_TRAILER_URL + params[1] + ".json", "");
                }

                // A failed request returns an empty string, which makes this constructor throw;
                // the outer catch then returns null and onPostExecute opens nothing.
                jObj =new JSONObject(result);
                if (jObj != null) {
                    try {
                        // A missing "data", "video", "thumbnail" or chosen url key throws
                        // JSONException, which is caught below, so the task yields null. Only
                        // "tags" is checked with has and may be absent.
                        video_data_object = jObj.getJSONObject("data");
                        if(trailer_type.equals("popular"))
                        {
                            JSONObject video_object=video_data_object.getJSONObject("video");
                            thumbnail = video_object.getString("thumbnail");
                            if(video_object.has("tags"))
                            {
                                tags=video_object.getString("tags");

                            }
                            // The preference defaults to false when unset, and when true it picks
                            // "url_low" instead of "url".
                            if (sharedPreferences.getBoolean("LOW_BANDWIDTH", false)) {
                                film_url = video_object.getString("url_low");
                            } else {
                                film_url = video_object.getString("url");
                            }
                        }else{
                            thumbnail = video_data_object.getString("thumbnail");
                            if (sharedPreferences.getBoolean("LOW_BANDWIDTH", false)) {
                                film_url = video_data_object.getString("url_low");
                            } else {
                                film_url = video_data_object.getString("url");
                            }
                        }


                        return film_url;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means the fetch or parse failed, and then the user gets neither a
            // screen nor a message.
            if (result != null ) {

                if (Utils.isNetworkAvailable(_con.getApplicationContext())) {
                    // The two branches differ only in notificationType ("2" or "1") and
                    // video_type; caller "perk_protocol" and the empty download link are the same
                    // in both.
                    if (trailer_type.equals("popular")) {
                        Intent launchIntent = new Intent(_con, SingleVideoActivity.class);
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        launchIntent.putExtra("notificationType", "2");
                        launchIntent.putExtra("video_url", result);
                        launchIntent.putExtra("caller", "perk_protocol");
                        launchIntent.putExtra("video_type", "popular_trailer");
                        launchIntent.putExtra("app_download_link", "");
                        launchIntent.putExtra("thumbnail", thumbnail);
                        launchIntent.putExtra("video_id", video_id);
                        // The tag extra is added only when the popular JSON carried a non-empty
                        // tags value, so the player has to treat it as optional.
                        if (tags.length() > 0)
                            launchIntent.putExtra("tag", tags);
                        _con.startActivity(launchIntent);
                        appUtils.setNotificationTypeEmpty();

                    } else {
                        Intent launchIntent = new Intent(_con, SingleVideoActivity.class);
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        launchIntent.putExtra("notificationType", "1");
                        launchIntent.putExtra("video_url", result);
                        launchIntent.putExtra("caller", "perk_protocol");
                        launchIntent.putExtra("video_type", "video_trailer");
                        launchIntent.putExtra("app_download_link", "");
                        launchIntent.putExtra("thumbnail", thumbnail);
                        launchIntent.putExtra("video_id", video_id);
                        if (tags.length() > 0)
                            launchIntent.putExtra("tag", tags);
                        _con.startActivity(launchIntent);
                        appUtils.setNotificationTypeEmpty();

                    }
                }
                else {
                    Toast.makeText(_con.getApplicationContext(),
                            "You don't have active network connection!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

}
