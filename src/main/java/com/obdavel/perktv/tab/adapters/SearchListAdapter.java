/*
 * Each row shows a video's title and a thumbnail loaded by Picasso. A tap starts
 * SingleVideoActivity with the video's fields as Intent extras. getCount and getItem read the same
 * JSONArray, so getView is only asked for positions below its length. The click listener is
 * replaced on every bind and keeps the JSONObject bound at that moment, so a recycled row opens
 * the video it currently shows.
 */
package com.obdavel.perktv.tab.adapters;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.activities.SingleVideoActivity;
import com.obdavel.perktv.tab.utils.Utils;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search results, one cell per video of the search reply (null when the request failed). A tap
 * plays the video in SingleVideoActivity, whose "video_type" names the playlist player that
 * follows it.
 */
public class SearchListAdapter extends BaseAdapter {
    private final Activity activity;
    private final JSONArray items;

    public SearchListAdapter(Activity activity, JSONArray items, String query) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows, so the list shows empty and getView is never called.
        return items == null ? 0 : items.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject returns null for an index outside the array or for an entry that is not an
        // object; positions from the list stay below getCount().
        return items.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The array has no stable ids, so the position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list offers no recycled view. A recycled row keeps its
        // old title, image and listener until the lines below replace them.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.search_row, parent, false);
        final JSONObject video = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_search_title)).setText(video.optString("title"));
        ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_search_thumb);
        // optString returns "" for a missing key, so a video with no thumbnail takes the else
        // branch.
        if (video.optString("thumbnail").length() > 0)
            Picasso.with(activity).load(video.optString("thumbnail")).resize(240, 200).centerCrop().into(thumb);
        else {
            // A recycled row may still have a load running for its previous video. Cancelling it
            // stops that image from arriving later, and clearing the drawable removes the old
            // picture.
            Picasso.with(activity).cancelRequest(thumb);
            thumb.setImageDrawable(null);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network is checked when the row is tapped, not when it is bound.
                if (!Utils.isNetworkAvailable(activity.getApplicationContext())) {
                    Toast.makeText(activity.getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The LOW_BANDWIDTH preference defaults to false. When it is set, the "video_url"
                // extra takes the item's "url_low" instead of "url".
                boolean low = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("LOW_BANDWIDTH", false);
                // Every extra is read with optString, so a missing field arrives as "" rather than
                // null. The item's "tags" field travels under the key "tag".
                activity.startActivity(new Intent(activity, SingleVideoActivity.class)
                        .putExtra("video_url", video.optString(low ? "url_low" : "url"))
                        .putExtra("video_type", video.optString("video_type"))
                        .putExtra("app_download_link", video.optString("app_download_link"))
                        .putExtra("thumbnail", video.optString("thumbnail"))
                        .putExtra("video_id", video.optString("id"))
                        .putExtra("tag", video.optString("tags")));
            }
        });
        return convertView;
    }
}
