/*
 * Lists the videos of one popular playlist from a list handed in by the caller, showing each title
 * and a Picasso thumbnail. The same list is given to ArrayAdapter and kept in movie_list, and
 * count, item and id read movie_list directly. When the network is available, tapping a row or its
 * play button clears the looping flag, starts PopularVideoPlayer with the position and finishes
 * the hosting activity, so the context must be an Activity.
 */
package com.obdavel.perktv.tab.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavel.perktv.tab.R;
import com.obdavel.perktv.tab.activities.PopularVideoPlayer;
import com.obdavel.perktv.tab.models.PopularVideosSubModel;
import com.obdavel.perktv.tab.utils.ApplicationUtils;
import com.obdavel.perktv.tab.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PopularVideosSublistAdapter extends ArrayAdapter<PopularVideosSubModel> {

	private Context con;
	private int layout;
    /**
     * Replaced by the constructor's list, which is kept by reference, not copied.
     */
    private List<PopularVideosSubModel> movie_list = new ArrayList<PopularVideosSubModel>();
	ApplicationUtils appUtils;
    PopularVideosSubModel movie;
    LayoutInflater inflater;

	public PopularVideosSublistAdapter(Context context, int resource, List<PopularVideosSubModel> objects) {
		super(context, resource, objects);
		this.con = context;
        this.movie_list = objects;
		this.layout = resource;

        // The application object must be an ApplicationUtils or this cast throws; here it is used
        // only for the looping flag.
        appUtils = (ApplicationUtils) context.getApplicationContext();
	}

	@Override
	public int getCount() {
        return movie_list.size();
	}

	@Override
	public PopularVideosSubModel getItem(int position) {
        return movie_list.get(position);
	}

	@Override
	public long getItemId(int position) {
        // Ids are the items' hashCodes, so items with equal hashes share one.
        return movie_list.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // Field movie holds only the latest bound item; listeners use the captured position.
        movie = movie_list.get(position);
        ViewHolder vHolder = null;
		// A new row looks up its children, hides the watch button once and stores the holder in
		// the tag; recycled rows read the holder back and keep the button hidden.
		if(convertView == null) {
            vHolder = new ViewHolder();
            inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layout, parent, false);

            vHolder.titleText = (TextView) convertView.findViewById(R.id.tv_movieTrailer_title);
            vHolder.videoThumbnail = (ImageView) convertView.findViewById(R.id.iv_movieTrailer_thumb);
            vHolder.btn_play_movieTrailers = (Button) convertView.findViewById(R.id.btn_play_movieTrailers);
            // The movie grid's Watch button has no use here: the tile itself opens.
            convertView.findViewById(R.id.btn_movieTrailer_watch).setVisibility(View.GONE);

			convertView.setTag(vHolder);
		}
		else {
			// view already defined, retrieve view holder
			vHolder = (ViewHolder) convertView.getTag();
		}

        vHolder.titleText.setText(movie.getTitle());

        // An empty thumbnail URL loads nothing, and a recycled row's pending load and old image
        // are cleared.
        if(movie.getThumbnail().length()>0) {
            Picasso.with(con).load(movie.getThumbnail()).resize(240,200).centerCrop().into(vHolder.videoThumbnail);
        } else {
            Picasso.with(con).cancelRequest(vHolder.videoThumbnail);
            vHolder.videoThumbnail.setImageDrawable(null);
        }

        // Replaced on every bind so a recycled row plays the video it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
            if(Utils.isNetworkAvailable(con.getApplicationContext()))
            {
                appUtils.setPlayerLoopingFlag(false);

                Intent i = new Intent(con, PopularVideoPlayer.class);
                // "video_index" is the position within this adapter's list.
                i.putExtra("video_index", position);
                // The hosting activity is finished right after the player starts, so leaving the
                // player does not return to this list; a non-Activity context throws
                // ClassCastException.
                con.startActivity(i);
                ((Activity) con).finish();
            }
            else
            {
                Toast.makeText(con.getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
            }
            }
		});

        // The play button repeats the row's click behaviour exactly.
        vHolder.btn_play_movieTrailers.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                if(Utils.isNetworkAvailable(con.getApplicationContext()))
                {
                    appUtils.setPlayerLoopingFlag(false);
                    Intent i = new Intent(con, PopularVideoPlayer.class);
                    i.putExtra("video_index", position);
                    con.startActivity(i);
                    ((Activity) con).finish();
                }
                else
                {
                    Toast.makeText(con.getApplicationContext(), "You don't have active data connection!", Toast.LENGTH_SHORT).show();
                }
            }

        });

		return convertView;
	}

	private static class ViewHolder {
		protected TextView titleText;
        protected ImageView videoThumbnail;
        protected Button btn_play_movieTrailers;
	}


}
